package base;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.wastickerkit.keyboard.R;

/**
 * Bottom sheet on the app's sheet theme, whose transparent sheet background lets the content
 * draw its own rounded card.
 */
public abstract class BaseBottomSheetDialogFragment extends BottomSheetDialogFragment {

    @Override
    public int getTheme() {
        return R.style.AppBottomSheetDialogTheme;
    }
}
