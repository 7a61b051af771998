/*
 * Finishes player setup for TutorialActivity. It flags readiness through a shared BooleanRef,
 * pauses playback, hides the loading layout, stores the player on the activity, and replays any
 * action queued before the player existed. The player layout is shown only if a video is already
 * selected.
 */
package com.bralator.photofinish.view.dotdotdotmenu;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

public final class PlayerReadyAction extends Lambda implements Function0 {
    public final TutorialActivity activity;
    public final Ref.BooleanRef isReady;
    public final YouTubePlayer player;

    public PlayerReadyAction(Ref.BooleanRef booleanRef, YouTubePlayer eVar, TutorialActivity tutorialActivity) {
        super(0);
        this.isReady = booleanRef;
        this.player = eVar;
        this.activity = tutorialActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // The BooleanRef is shared with the code that built this action, so setting element lets
        // that code see readiness directly.
        this.isReady.element = true;
        this.player.pause();
        View view = this.activity.layoutInitialLoading;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("layoutInitialLoading");
            throw null;
        }
        view.setVisibility(View.GONE);
        // The player is stored before pendingAction runs, so a queued action that reads
        // activity.youTubePlayer finds it set.
        this.activity.youTubePlayer = this.player;
        Runnable runnable = this.activity.pendingAction;
        if (runnable != null) {
            runnable.run();
            // Cleared after running, so the same action is not replayed if this is invoked again;
            // if run() throws, it stays queued.
            this.activity.pendingAction = null;
        }
        TutorialActivity.TutorialVideo selectedVideo = this.activity.selectedVideo;
        // With no video selected, the player layout keeps whatever visibility it already had.
        if (selectedVideo != null) {
            View playerLayout = this.activity.youTubePlayerLayout;
            if (playerLayout == null) {
                Intrinsics.throwUninitializedPropertyAccessException("youTubePlayerLayout");
                throw null;
            }
            playerLayout.setVisibility(View.VISIBLE);
        }
        return Unit.INSTANCE;
    }
}
