/*
 * Implements PatternLockViewListener with empty onCleared, onStarted and onProgress bodies, so
 * abstract subclasses only write the listener methods they need.
 */
package app.cutter.ui;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.List;

public abstract class DefaultCallback implements PatternLockViewListener {

    @Override
    public void onCleared() {

    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onProgress(List<PatternLockView.Dot> progressPattern) {
    }
}
