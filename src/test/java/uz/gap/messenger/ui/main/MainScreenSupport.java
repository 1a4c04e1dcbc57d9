package uz.gap.messenger.ui.main;

import static uz.gap.messenger.AppTestSupport.find;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.time.Duration;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.GapApplication;
import uz.gap.messenger.server.MessengerServer;

/** Main screen and chats list: signs a server user in through the app's own classes. */
final class MainScreenSupport {
    private MainScreenSupport() {}

    /** Signs the app in as the server's account of the phone (code, then dispatchNewAccountAuthorized). */
    static long signIn(String phone) throws Exception {
        return AppTestSupport.signIn(phone);
    }

    /**
     * Taps the bar's drawer button and lets the drawer slide open. Robolectric draws no frames, so
     * the frames that move the drawer (DrawerLayout.computeScroll) are drawn by frames().
     */
    static void openDrawer(View root) {
        find(root, AppCompatImageView.class, v -> v.getLayoutParams() instanceof FrameLayout.LayoutParams
                && ((FrameLayout.LayoutParams) v.getLayoutParams()).gravity == (Gravity.START | Gravity.CENTER_VERTICAL)).performClick();
        frames(root);
    }

    /** Taps the bar's search button and waits for the search screen, whose fragment it returns. */
    static Fragment openSearch(FragmentActivity activity) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        find(root, AppCompatImageView.class, v -> v.getLayoutParams() instanceof FrameLayout.LayoutParams
                && ((FrameLayout.LayoutParams) v.getLayoutParams()).gravity == (Gravity.END | Gravity.CENTER_VERTICAL)).performClick();
        idleUntil("the search screen", () -> activity.getSupportFragmentManager().findFragmentByTag("search") != null);
        frames(root);
        return activity.getSupportFragmentManager().findFragmentByTag("search");
    }

    /** Runs a second of frames, so the drawer's slides end. */
    static void frames(View root) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /** The visible chats list (the RecyclerView of the chats page) under [root]. */
    static RecyclerView chats(View root) {
        return find(root, RecyclerView.class, v -> v.getAdapter() instanceof uz.gap.messenger.ui.adapters.DialogsAdapter);
    }

    /** The title texts of the chats list's rows, top first. */
    static String titles(View root) {
        RecyclerView list = chats(root);
        StringBuilder out = new StringBuilder();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(uz.gap.messenger.ViewIds.title);
            out.append(i == 0 ? "" : "|").append(title.getText());
        }
        return out.toString();
    }

    /** The unread counts the chats list's rows show, top first ("" for a row without one). */
    static String unread(View root) {
        RecyclerView list = chats(root);
        StringBuilder out = new StringBuilder();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView badge = list.getChildAt(i).findViewById(uz.gap.messenger.R.id.unread);
            out.append(i == 0 ? "" : "|").append(badge.isShown() ? badge.getText() : "");
        }
        return out.toString();
    }
}
