/*
 * A full-width dialog that shows one of five fixed drawables and closes when the picture is
 * tapped. Callers pick the picture by passing a number to show(int). The view setup and the click
 * listener are split into the initView and initListener hooks that the BaseDialog parent declares.
 */
package harm.a.com.timecalculator;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class ImageDialog extends BaseDialog {

    private ImageView iv_image;

    public ImageDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Types 1 to 5 each choose one drawable before the dialog opens. Any other number leaves the
     * image from the previous call in place. This relies on initView having already assigned
     * iv_image.
     */
    public void show(int type) {
        switch (type) {
            case 1:
                iv_image.setImageResource(R.mipmap.icon_back01);
                break;
            case 2:
                iv_image.setImageResource(R.mipmap.icon_back02);
                break;
            case 3:
                iv_image.setImageResource(R.mipmap.icon_back03);
                break;
            case 4:
                iv_image.setImageResource(R.mipmap.icon_back04);
                break;
            case 5:
                iv_image.setImageResource(R.mipmap.icon_lulu);
                break;
            default:
                break;
        }
        super.show();
    }

    @Override
    public void initView() {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_image, null);
        setContentView(view);
        setWindowSize(1, WindowManager.LayoutParams.MATCH_PARENT);
        iv_image = view.findViewById(R.id.iv_image);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


}
