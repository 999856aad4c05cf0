package app.cutter.ui;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.List;

/**
 * Empty onCleared(), onStarted() and onProgress() let subclasses implement only the callbacks they need.
 */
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
