// Stand-in for the anchored popup library (shrunk name c.c.a.a_2): a PopupWindow above or below an anchor view.
package c.c.a;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * Setters are called before E(); the popup is built and shown by E() and closed by j().
 */
public class a_2 {

    /** Told once the popup is shown. */
    public interface g {
        void a();
    }

    /** Told once the popup is dismissed. */
    public interface f {
        void a();
    }

    private final Context context;
    private View contentView;
    private int backgroundColor = Color.WHITE;
    private View anchorView;
    private int side = 1;
    private boolean dismissOnOutsideTouch;
    private boolean matchParentWidth;
    private int marginLeft;
    private int marginRight;
    private int outsideColor = Color.TRANSPARENT;
    private g onShownListener;
    private f onDismissedListener;
    private PopupWindow popupWindow;

    public a_2(Context context) {
        this.context = context;
    }

    public void v(View contentView) {
        this.contentView = contentView;
    }

    public void t(int color) {
        backgroundColor = color;
    }

    public void x(View anchorView) {
        this.anchorView = anchorView;
    }

    /** 1 shows the popup below the anchor, 0 above it. */
    public void u(int side) {
        this.side = side;
    }

    public void D(boolean dismissOnOutsideTouch) {
        this.dismissOnOutsideTouch = dismissOnOutsideTouch;
    }

    public void z(boolean matchParentWidth) {
        this.matchParentWidth = matchParentWidth;
    }

    /** Space kept between the popup and the screen's left and right edges, in px. */
    public void y(int left, int right) {
        marginLeft = left;
        marginRight = right;
    }

    /** Colour laid over the screen behind the popup while it shows. */
    public void C(int color) {
        outsideColor = color;
    }

    public void B(g listener) {
        onShownListener = listener;
    }

    public void A(f listener) {
        onDismissedListener = listener;
    }

    public void E() {
        // The content sits in a coloured box; the transparent frame around it holds the margins.
        FrameLayout box = new FrameLayout(context);
        box.setBackgroundColor(backgroundColor);
        box.addView(contentView);
        FrameLayout frame = new FrameLayout(context);
        frame.setPadding(marginLeft, 0, marginRight, 0);
        int width = matchParentWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        frame.addView(box, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        frame.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, matchParentWidth ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
        int popupWidth = frame.getMeasuredWidth();
        int popupHeight = frame.getMeasuredHeight();
        // Laid out once here, so the on-shown listener already reads the content's real size.
        frame.layout(0, 0, popupWidth, popupHeight);

        popupWindow = new PopupWindow(frame, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(dismissOnOutsideTouch);
        popupWindow.setFocusable(dismissOnOutsideTouch);

        // Dims the anchor's window behind the popup until it is dismissed.
        final View rootView = anchorView.getRootView();
        final ColorDrawable dim = new ColorDrawable(outsideColor);
        dim.setBounds(0, 0, rootView.getWidth(), rootView.getHeight());
        rootView.getOverlay().add(dim);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rootView.getOverlay().remove(dim);
                if (onDismissedListener != null)
                    onDismissedListener.a();
            }
        });

        // Centred on the anchor, kept on screen, and placed on the chosen side of it.
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int x = location[0] + anchorView.getWidth() / 2 - popupWidth / 2;
        x = Math.max(0, Math.min(x, screenWidth - popupWidth));
        int y = side == 1 ? location[1] + anchorView.getHeight() : location[1] - popupHeight;
        popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.START, x, Math.max(0, y));
        if (onShownListener != null)
            onShownListener.a();
    }

    public void j() {
        if (popupWindow != null)
            popupWindow.dismiss();
    }
}
