/*
 * Stands in for the Amazon Chime SDK's active-speaker policy (not served by any registry). The
 * stand-in session has no audio levels, so the policy only marks where the app chose one.
 */
package com.amazonaws.services.chime.sdk.meetings.audiovideo.audio.activespeakerpolicy

interface ActiveSpeakerPolicy

class DefaultActiveSpeakerPolicy : ActiveSpeakerPolicy
