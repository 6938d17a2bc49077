/*
 * Final class that adds no members to its superclass.
 */
package androidx.lifecycle;

public final class a_2 extends w_2 {
}
