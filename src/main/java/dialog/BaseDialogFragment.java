package dialog;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.wastickerkit.keyboard.R;

/**
 * DialogFragment on the app's plain dialog theme: no title and a transparent window, so the
 * content layout draws its own card.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Base_DialogTheme);
    }
}
