/*
 * Shows a draggable floating ball that can open a menu, snaps to the nearer screen side and
 * collapses into a side tab after five seconds. The outer view holds one movable container at
 * absolute x/y, which holds the inflated ball layout and, while open, the menu. A touch listener
 * on the ball image drives everything: a press cancels the pending collapse, a move drags the
 * container, and a release either toggles the menu or snaps the ball to an edge via
 * showhideDragon. The shared layoutParams field, the countdown timer and the cached screen size
 * are read and rewritten by most methods, so the current position lives in that one params object.
 */
package com.abc.sdk.login;

import android.content.Context;
import android.graphics.Canvas;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.abc.sdk.common.config.SdkSettings;
import com.abc.sdk.common.util.Logger;
import com.abc.sdk.common.entity.SessionPrefs;
import com.abc.sdk.utils.ResUtil;

public class FloatControlView extends AbsoluteLayout {

    /**
     * Pending collapse timer from showhideDragon. It is cancelled on touch-down, when a menu is
     * built and in addToWindow, so the ball never collapses under a finger or an open menu.
     */
    private CountDownTimer countDownTimer;

    private View controlView;

    /**
     * Built invisible and detached by initControlMenue; it is attached only on a click. It is null
     * after removeMenu, so the next click builds a new one.
     */
    private ControllerMenu menu;
    /**
     * Movable container: its LayoutParams x/y are the ball's position inside this view, and every
     * drag, snap and menu layout rewrites them.
     */
    private AbsoluteLayout linearLayout;

    private LayoutInflater inflater;

    /**
     * Overwritten by each constructor call, so it refers to the most recently built view, or null
     * before any.
     */
    private static FloatControlView instance = null;

    private int topTitleHeight = 0; //Status bar hight

    private int windowWidth = 0;
    private int windowHeight = 0;
    /**
     * Touch-down point, with y corrected by topTitleHeight; reset to 0 on release and compared
     * with the release point to tell a click from a drag.
     */
    private int originalX = 0;
    private int originalY = 0;
    private RelativeLayout dragonIconLayout = null;
    private ImageView dragonImg = null;
    private ImageView dragonVipIcon = null;
    private ImageView dragonHideImg = null;
    /**
     * Shared by the touch handler, moveViewByLayout, showhideDragon and removeMenu; it is usually
     * the container's own params object, so writing x/y here and setting it moves the ball.
     */
    AbsoluteLayout.LayoutParams layoutParams;

    public static FloatControlView getInstance() {
        return instance;
    }

    public FloatControlView(Context context) {
        super(context);
        init();
    }

    public FloatControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public FloatControlView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
    private void init() {

        // Set before anything else so getInstance works as soon as construction ends.
        instance = this;
        // Starts hidden. Only addToWindow makes it visible, and only after a login
        // (SdkSettings.isLoggedIn, which the QR login sets too, or debugMode).
        setVisibility(INVISIBLE);

        //Layout inflator
        inflater = LayoutInflater.from(getContext());

        //Get screen width.
        initWindowWidth();

        linearLayout=new AbsoluteLayout(getContext());
        // The container starts at the top-left corner (0,0) with wrap-content size.
        layoutParams=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
        linearLayout.setLayoutParams(layoutParams);
        addView(linearLayout);

        //Init the control panel(Small round panel)
        initDragonControl();

        //Init the menu(After clicking the small round panel)
        initControlMenue();
    }

    //Init the menu(After clicking the small round panel)
    private void initControlMenue() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        //Initialize the menu panel
        menu = new ControllerMenu(FloatControlView.this, null);
        // Kept invisible so the touch handler's 'menu visible' checks read false until a click
        // opens it.
        menu.setVisibility(INVISIBLE);
    }

    //Init the control panel(Small round panel)
    private void initDragonControl() {
        //Add drag and DraView
        controlView = inflater.inflate(ResUtil.getLayoutId(getContext(), "abc_dragon_controller"), null);
        controlView.setVisibility(View.VISIBLE);

        //Fetch the top offset of the control view in the window
        int[] vLocation = new int[2];
        controlView.getLocationInWindow(vLocation);

        // Read right after inflation, before controlView is added to the container; every later y
        // is shifted by this amount.
        topTitleHeight = vLocation[1];

        dragonIconLayout = (RelativeLayout)controlView.findViewById(ResUtil.getId(getContext(), "abc_dragon_icon_layout"));
        dragonImg = (ImageView) controlView.findViewById(ResUtil.getId(getContext(), "abc_dragon_icon"));
        dragonImg.setBackgroundResource(ResUtil.getDragonImageWithRedPackage(getContext(), "abc_dragon_img"));
        dragonImg.setVisibility(View.VISIBLE);
        dragonVipIcon = (ImageView) controlView.findViewById(ResUtil.getId(getContext(), "abc_dragon_icon_vip"));
        dragonVipIcon.setVisibility(View.GONE);
        dragonHideImg= (ImageView)controlView.findViewById(ResUtil.getId(getContext(), "abc_dragon_icon_hide"));
        dragonHideImg.setBackgroundResource(ResUtil.getDragonImageWithRedPackage(getContext(), "abc_dragon_img_hide_right"));
        dragonHideImg.setVisibility(View.INVISIBLE);

        dragonHideImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int[] vLocation = new int[2];
                controlView.getLocationInWindow(vLocation);

                dragonIconLayout.setVisibility(View.VISIBLE);
                // The tab is hidden before calling showhideDragon because that method returns at
                // once while the tab is visible.
                dragonHideImg.setVisibility(View.INVISIBLE);
                showhideDragon();
            }
        });

        // Drag and click handling on the dragon icon
        dragonImg.setOnTouchListener(new OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int rawx = (int) event.getRawX();
                // Corrected the same way as originalY, so the down and up points can be compared
                // for click detection.
                int rawy = (int)(event.getRawY() - topTitleHeight);

                //Calculate screen width and height, as the interval will change(For example, enter the game landscape mode, the interval will change)
                initWindowWidth();

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:


                        if (countDownTimer != null) { //Disable timer.
                            countDownTimer.cancel();
                            countDownTimer=null;
                        }
                        originalX = (int) event.getRawX();
                        originalY = (int)(event.getRawY() - topTitleHeight);
                        layoutParams=(LayoutParams) linearLayout.getLayoutParams();

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // While the menu is open, dragging is ignored but the event is still
                        // consumed.
                        if(menu!=null && menu.getVisibility()==View.VISIBLE) return true;

                        moveViewByLayout(linearLayout, (int) event.getRawX(), (int) event.getRawY());
                        layoutParams=(LayoutParams) linearLayout.getLayoutParams();

                        break;
                    case MotionEvent.ACTION_UP:

                        // A release within 10 px of the press on both axes counts as a click.
                        // Example: down (100,200), up (106,195) is a click; up (115,200) is a
                        // drag.
                        if (Math.abs(originalX - rawx) < 10 && Math.abs(originalY - rawy) < 10) { //click


                            //If the menu panel exists, delete the menu
                            if (menu != null && menu.getVisibility() == View.VISIBLE) {

                                //If the menu exists, move first, and then move back the menu.
                                if (menu != null) {
                                    // Removing the menu also pulls the ball back to the nearer
                                    // edge; showhideDragon then starts the collapse timer.
                                    removeMenu();
                                } else {//If there is no menu, move directly to the control point near the screen.
                                    moveViewByLayout(linearLayout, (int) event.getRawX(), (int) event.getRawY());
                                }

                                //Hide the floating ball after 5 seconds
                                showhideDragon();

                            } else { //Otherwise add menu

                                // Add the control panel, set the margin(View moved to the right)
                                initControlMenue();

                                menu.setVisibility(View.VISIBLE);
                                //Fetch the location of the small round panel, add the menu, and then move the control panel to the correct location
                                int[] vLocation = new int[2];
                                controlView.getLocationInWindow(vLocation);

                                layoutParams=(LayoutParams) linearLayout.getLayoutParams();
                                //When the small round panel is still on the left side

                                if (vLocation[0] < windowWidth / 2) {
                                    // Passes an x of half the image width so the container's left
                                    // edge lands near the screen edge; moveViewByLayout only moves
                                    // it if the whole ball still fits on screen.
                                    moveViewByLayout(linearLayout, dragonImg.getWidth() / 2, rawy);
                                    menu.menuView.setBackgroundResource(ResUtil.getDrawableId(getContext(),"abc_dragon_left"));
                                    // The menu starts two thirds of the image width into the
                                    // container, so with a 90 px image it sits at x = 60 and
                                    // overlaps the ball's last 30 px.
                                    AbsoluteLayout.LayoutParams menuLayoutParams = new LayoutParams(
                                            LayoutParams.WRAP_CONTENT,layoutParams.height, dragonImg.getWidth()*2/3,0);
                                    menu.setLayoutParams(menuLayoutParams);
                                    linearLayout.addView(menu);
                                } else { //When the small round panel is on the right side
                                    moveViewByLayout(linearLayout, windowWidth - dragonImg.getWidth() / 2, rawy);
                                    menu.menuView.setBackgroundResource(ResUtil.getDrawableId(getContext(),"abc_dragon_right"));
                                    AbsoluteLayout.LayoutParams menuLayoutParams = new LayoutParams(
                                            LayoutParams.WRAP_CONTENT,layoutParams.height,0,0);
                                    linearLayout.addView(menu);

                                    // Called before menuWidth is read below, so the offsets use
                                    // the width for the current item set.
                                    menu.updateItemVisibility();//Modify the menu display

                                    // The ball is pushed right inside the container so the menu
                                    // sits to its left. Example: menuWidth 600, image 90 gives
                                    // ball x = 570.
                                    menuLayoutParams.x=menu.menuWidth-dragonImg.getWidth()/3;
                                    menuLayoutParams.y=0;
                                    linearLayout.updateViewLayout(controlView,menuLayoutParams);

                                    AbsoluteLayout.LayoutParams linearParams=(LayoutParams) linearLayout.getLayoutParams();
                                    // With width 1080, menuWidth 600 and image 90, the container x
                                    // is 1080-600-60 = 420, so the ball's right edge lands at
                                    // 420+570+90 = 1080.
                                    linearParams.x=windowWidth-menu.menuWidth-dragonImg.getWidth()*2/3;
                                    linearLayout.setLayoutParams(linearParams);
                                }
                            }
                        } else {
                            // After a drag the ball snaps to an edge and starts the collapse
                            // timer, except while the menu is open.
                            if(menu==null || menu.getVisibility()!=VISIBLE){
                                showhideDragon();
                            }
                        }

                        // Re-read because the branches above may have replaced or moved the
                        // container's params; the release path returns here, so the log below runs
                        // only for press and move.
                        layoutParams=(AbsoluteLayout.LayoutParams) linearLayout.getLayoutParams();
                        originalX = 0;
                        originalY = 0;
                        return true;
                    default:
                        return true;
                }

                Logger.debug("postion is ================> x="+layoutParams.x+"; y="+layoutParams.y);
                return true;
            }
        });

        linearLayout.addView(controlView);
    }

    /**
     * Fetch the screen width
     */
    private void initWindowWidth() {
        // Rebuilt from the default display each call, so the width and height follow rotation.
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(dm);
        windowWidth = dm.widthPixels;
        windowHeight = dm.heightPixels;
    }

    /**
     *  Update the position according to x and y.
     * @param view
     * @param x
     * @param y
     */
    private void moveViewByLayout(View view, int x, int y) {


        // 减View大小的一半，以令View完全跟随手指移动
        // 减View宽度一半
        if ((x + controlView.getWidth() / 2) <= windowWidth) {
            // The move happens only if a control view centred on (x,y) fits fully in the screen.
            // Example: width 1080, control width 120: x = 500 gives left 440, while x = 30 fails
            // since 30-60 < 0 and nothing moves.
            if (x - controlView.getWidth() / 2 >= 0) {
                if (y + controlView.getHeight() / 2 <= windowHeight) {
                    if (y - controlView.getHeight() / 2 >= 0) {
                        // The tab image is chosen by side: past the middle it uses the left-facing
                        // image, matching the right-edge collapse.
                        if(x > windowWidth/2){
                            dragonHideImg.setBackgroundResource(ResUtil.getDragonImageWithRedPackage(getContext(), "abc_dragon_img_hide_left"));
                        }else{
                            dragonHideImg.setBackgroundResource(ResUtil.getDragonImageWithRedPackage(getContext(), "abc_dragon_img_hide_right"));
                        }
                        linearLayout.invalidate();

                        int left1 = x - controlView.getWidth() / 2;
                        // y is the raw screen y from the caller, so the status-bar offset is
                        // removed here before centring.
                        int top1 = y - topTitleHeight - controlView.getHeight() / 2;
                        int r = view.getWidth() + left1;
                        int b = view.getHeight() + top1;

                        // Writes into the shared params object; for the container this is its own
                        // params, so setting them applies the new x/y.
                        layoutParams.x=left1;
                        layoutParams.y=top1;
                        view.setLayoutParams(layoutParams);
                    }
                }
            }
        }
    }
    /**
     *  Adjust according to the real control point location.
     * @param view
     * @param x
     * @param y
     * @param move
     *            x, y values adjustment
     */
    private void moveViewByLayout(View view, int x, int y, int move) {
        // Centres on (x,y) by the image size and lays the view out directly with layout(),
        // widening right and bottom by move instead of going through LayoutParams.
        int left = x - dragonImg.getWidth() / 2;
        int top = y - topTitleHeight - dragonImg.getHeight() / 2;
        int r = view.getWidth() + move + left;
        int b = view.getHeight() + move + top;
        view.layout(left, top, r, b);
    }


    // Snap the dragon to the nearest screen edge and hide it after a delay
    private void showhideDragon()
    {
        // While collapsed into the tab nothing happens; the tab's click handler hides it first so
        // this method can run.
        if(dragonHideImg!=null && dragonHideImg.getVisibility()==View.VISIBLE) return;

        controlView.setVisibility(View.VISIBLE);
        dragonIconLayout.setVisibility(View.VISIBLE);

        SessionPrefs.getInt(getContext(), "vipLevel");
        SessionPrefs.getInt(getContext(), "vipValid");

        int[] vLocation = new int[2];
        controlView.getLocationOnScreen(vLocation);

        int top1=vLocation[1];
        initWindowWidth();

        // Snaps by the ball's current screen x: past the middle it goes flush to the right edge
        // (width minus image width), otherwise to x = 0; y keeps the current screen y.
        if(vLocation[0]>windowWidth/2) {//后面隐藏

            dragonHideImg.setBackgroundResource(ResUtil.getDragonImageWithRedPackage(getContext(), "abc_dragon_img_hide_left"));
            vLocation[0] =windowWidth - dragonImg.getWidth();
        }else{
            dragonHideImg.setBackgroundResource(ResUtil.getDragonImageWithRedPackage(getContext(), "abc_dragon_img_hide_right"));
            vLocation[0] = 0;
        }

        int left1= vLocation[0];
        int top = vLocation[1];
        final int anchorX = vLocation[0];
        // A new params object with the old height replaces the shared field; updateViewLayout on
        // this view applies it to the container, so the field again is the container's params.
        layoutParams=new AbsoluteLayout.LayoutParams((LayoutParams.WRAP_CONTENT),layoutParams.height,left1,top);
        Logger.debug("postion is ================> x="+layoutParams.x+"; y="+layoutParams.y);
        updateViewLayout(linearLayout,layoutParams);

        // Fires once after 5000 ms; the tick callback does nothing.
        countDownTimer=new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                dragonHideImg.setVisibility(View.VISIBLE);
                dragonIconLayout.setVisibility(View.INVISIBLE);
                // anchorX is either 0 or width minus image width, so the side test repeats the
                // snap choice. Example: width 1080, image 90, anchorX 990 > 540 puts the tab at
                // 1080 minus the tab's width.
                int left = anchorX > windowWidth/2? windowWidth-dragonHideImg.getWidth():0;
                int top = vLocation[1];

                layoutParams.x=left;
                layoutParams.y=top;
                linearLayout.setLayoutParams(layoutParams);
                Logger.debug("postion is ================> x="+layoutParams.x+"; y="+layoutParams.y);
                linearLayout.invalidate();
            }
        };
        countDownTimer.start();
    }

    /**
     * Display control panel
     */
    public void addToWindow() {
            layoutParams=(AbsoluteLayout.LayoutParams)linearLayout.getLayoutParams();

        Logger.debug("postion is ================> x="+layoutParams.x+"; y="+layoutParams.y);
        initWindowWidth();
        // The ball is shown only when a login flag or debug mode is set; otherwise the call
        // changes nothing but the cached params and size.
        if (instance!=null && (SdkSettings.debugMode || SdkSettings.isLoggedIn)) {
            // Only a view that was hidden, including GONE from removeFromWindow, restarts the
            // snap-and-collapse cycle, and only if the ball image is showing.
            if (instance.getVisibility()!=View.VISIBLE ) {
            	if(countDownTimer!=null) countDownTimer.cancel();
            	
            	if(dragonImg.getVisibility()==View.VISIBLE)
            	{
            		showhideDragon();
            	}

            }

            instance.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Refreshes the cached screen size on every draw so later edge math follows rotation.
        initWindowWidth();
        super.dispatchDraw(canvas);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    protected void onAttachedToWindow() {
        initWindowWidth();
        super.onAttachedToWindow();
    }

    /**
     * Hide control panel
     */
    public void removeFromWindow() {

        if(instance!=null) {

                // The menu is closed first so a later addToWindow never shows the ball with a
                // stale open menu.
                if (menu != null) {
                    removeMenu();
                }
                instance.setVisibility(View.GONE);

        }
    }

    /**
     * Delete the menu
     */
    public void removeMenu() {

        if(menu!=null && linearLayout!=null)
        {
            int left = 0;
            int[] vLocation = new int[2];
            // Screen position of the control view
            controlView.getLocationOnScreen(vLocation);
            // The snap edge is picked the same way as in showhideDragon, from the ball's screen x
            // against the last cached width.
            left= vLocation[0] > windowWidth / 2 ? windowWidth - dragonImg.getWidth() : 0;

            menu.setVisibility(View.GONE);
            linearLayout.removeView(menu);

            //自身往回移动
            AbsoluteLayout.LayoutParams params=new AbsoluteLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,layoutParams.height,0,0);

            // Puts the ball back at (0,0) inside the container, undoing the right-side offset set
            // when the menu opened.
            linearLayout.updateViewLayout(controlView,params);

            AbsoluteLayout.LayoutParams linearParams=(LayoutParams) linearLayout.getLayoutParams();
            linearParams.x=left;
            linearLayout.setLayoutParams(linearParams);
            // Cleared so the next click goes through initControlMenue and builds a fresh menu.
            menu=null;
        }
    }
}
