/*
 * Schedules the next talkback notice 15 seconds after an English or Spanish utterance finishes,
 * unless the helper's notificationScheduled flag is set. The helper's ready flag picks the message
 * and flips after each completion. Errors and starts are ignored.
 */
package com.htc.android.htcsetupwizard.utils;

import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

class SprintTalkBackListener extends UtteranceProgressListener {
    final TalkBackNoticeHelper helper;

    SprintTalkBackListener(TalkBackNoticeHelper helper) {
        super();
        this.helper = helper;
    }

    @Override
    public void onDone(String utteranceId) {
        if (!helper.notificationScheduled.get()) {
            if ("notifyEnglish".equals(utteranceId)) {
                Log.w("OOBE_SprintTalkBackHelper", "onDone English");
                // With ready false, a finished English utterance sends 202 and sets ready to true,
                // so the next English one sends 201. Spanish uses the opposite mapping.
                helper.handler.sendEmptyMessageDelayed(helper.ready ? 201
                        : 202, 15000L);
                helper.ready = !helper.ready;
            } else if ("notifySpanish".equals(utteranceId)) {
                Log.w("OOBE_SprintTalkBackHelper", "onDone Spanish");
                helper.handler.sendEmptyMessageDelayed(helper.ready ? 202
                        : 201, 15000L);
                helper.ready = !helper.ready;
            }
        }
    }

    @Override
    public void onError(String utteranceId) {
    }

    @Override
    public void onStart(String utteranceId) {
    }
}
