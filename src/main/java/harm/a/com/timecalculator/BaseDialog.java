/*
 * Base for the app's dialogs: the constructor applies the Dialog style and runs the subclass hooks
 * initView, initData and initListener in that order, so listeners can attach to views built by the
 * layout step. show and dismiss keep a shown flag in step with the dialog.
 */
package harm.a.com.timecalculator;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

/**
 * <p>Desc: 所有Dialog的基类
 */

public abstract class BaseDialog extends Dialog {
    /**
     * 自定义layout的根布局
     */
    protected View view;
    protected Context context;
    private boolean isShow;

    @Override
    public void show() {
        super.show();
        isShow = true;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        isShow = false;
    }

    public boolean isShow() {
        return isShow;
    }

    public BaseDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        this.context = context;
        setCancelable(true);
        // These hooks run inside the superclass constructor, before any subclass field
        // initializers, so a subclass field with an initializer would overwrite what initView
        // stored in it.
        initView();
        initData();
        initListener();
    }

    /**
     * 设置window大小
     *
     * @param width  非负数为屏幕宽度的比例，负数直接作为LayoutParams的取值
     * @param height 非负数为屏幕高度的比例，负数直接作为LayoutParams的取值
     */
    public void setWindowSize(float width, float height) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Negative values pass straight through, so -1 yields MATCH_PARENT; a non-negative value
        // scales the display size, e.g. 0.8 of a 1080-pixel width gives 864.
        if (width < 0) {
            lp.width = (int) width;
        } else {
            lp.width = (int) (d.getWidth() * width);
        }
        if (height < 0) {
            lp.height = (int) height;
        } else {
            lp.height = (int) (d.getHeight() * height);
        }
        getWindow().setAttributes(lp);
    }

    public abstract void initView();

    public abstract void initData();

    public abstract void initListener();


}
