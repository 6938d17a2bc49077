/*
 * Abstract shared base for AuthScheme types.
 */
package app.http;

import auth.AuthScheme;

public abstract class AuthSchemeBase implements AuthScheme {
}
