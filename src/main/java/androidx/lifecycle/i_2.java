/*
 * Gathers unrelated static helpers: a counter that decrements down to zero, a future that is
 * completed with an error, a plain read from an atomic array, three keyframe parsers that differ
 * only in scale and value parser, and two helpers that complete a FragmentCallback and log a
 * warning when it was already completed.
 */
package androidx.lifecycle;

import android.media.MediaPlayer;

import animation.DpScaledValue;
import animation.ScaledValue;
import animation.UnitValue;

import callbacks.FragmentCallback;

import composition.Composition;

import concurrency.ArrayAccess;

import constructors.DefaultConstructorMarker;

import app.contacts.ContactsManager;

import device.DeviceId;

import display.Screen;

import futures.ResultFuture;

import geometry.PointParsers;

import java.util.concurrent.atomic.AtomicReferenceArray;

import json.JsonException;
import json.JsonReader;
import json.JsonSource;

import keyframes.KeyframeParser;

import logging.Logger2;

public final class i_2 {

    /**
     * Named Symbol constant shared by callers.
     */
    public static final kotlinx.coroutines.internal.Symbol b = new kotlinx.coroutines.internal.Symbol("CONDITION_FALSE");

    public static MediaPlayer d;

    public static int a;

    /**
     * Shared instance built with the private constructor.
     */
    public static final i_2 c = new i_2();

    private i_2() {
    }

    /**
     * Takes the marker argument and ignores it.
     */
    public i_2(DefaultConstructorMarker marker) {
    }

    /**
     * Floors the counter at zero: with a at 2 two calls leave 0, and a third call leaves it at 0.
     */
    public static void a() {
        int i = a;
        if (i > 0) {
            a = i - 1;
        }
    }

    public static ResultFuture b(Throwable th) {
        ResultFuture future = new ResultFuture();
        // Calling getClass dereferences th, so a null argument throws NullPointerException before
        // the future is completed.
        th.getClass();
        future.complete(null, th);
        return future;
    }

    public static Object c(AtomicReferenceArray atomicReferenceArray, int i) {
        int mode = ArrayAccess.MODE;
        // AtomicReferenceArray.get reads with volatile semantics and throws
        // IndexOutOfBoundsException for an index outside the array.
        return atomicReferenceArray.get(i);
    }

    public static ScaledValue d(JsonReader segment, Composition settings, boolean includeTrailer) throws JsonException {
        // Values are scaled by Screen.dpScale() only when includeTrailer is true; otherwise the
        // scale is 1.0f.
        return new ScaledValue(KeyframeParser.parse(includeTrailer ? Screen.dpScale() : 1.0f, settings, androidx.appcompat.widget.l_2.b, segment));
    }

    public static UnitValue e(JsonSource stream, Composition settings) throws JsonException {
        // Parses at scale 1.0f with DeviceId.VALUE_PARSER, so the values are left unscaled.
        return new UnitValue(KeyframeParser.parse(1.0f, settings, DeviceId.VALUE_PARSER, stream));
    }

    public static DpScaledValue f(JsonSource stream, Composition settings) throws JsonException {
        // Always scales by Screen.dpScale() and parses the values with PointParsers.DEFAULT.
        return new DpScaledValue(KeyframeParser.parse(Screen.dpScale(), settings, PointParsers.DEFAULT, stream));
    }

    public static void g(FragmentCallback fragmentCallback, Throwable th, Logger2 logger2) {
        // Logs only when tryFailure returns false and a logger is given; a null cause is taken to
        // mean the callback already succeeded, and otherwise the earlier cause is logged as a
        // stack trace string.
        if (!fragmentCallback.tryFailure(th) && logger2 != null) {
            Throwable cause = fragmentCallback.cause();
            if (cause == null) {
                logger2.warnWithCause(fragmentCallback, "Failed to mark a promise as failure because it has succeeded already: {}", th);
            } else {
                logger2.warnFormatted("Failed to mark a promise as failure because it has failed already: {}, unnotified cause: {}", fragmentCallback, ContactsManager.stackTraceToString(cause), th);
            }
        }
    }

    public static void h(FragmentCallback fragmentCallback, Object obj, Logger2 logger2) {
        // Mirrors g for success: nothing is logged when trySuccess works or when logger2 is null,
        // and a non-null cause is passed to the logger as the unnotified error.
        if (!fragmentCallback.trySuccess(obj) && logger2 != null) {
            Throwable cause = fragmentCallback.cause();
            if (cause == null) {
                logger2.warn(fragmentCallback, "Failed to mark a promise as success because it has succeeded already: {}");
            } else {
                logger2.warnWithCause(fragmentCallback, "Failed to mark a promise as success because it has failed already: {}, unnotified cause:", cause);
            }
        }
    }
}
