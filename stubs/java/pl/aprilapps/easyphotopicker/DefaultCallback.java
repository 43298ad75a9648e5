// Stand-in for the EasyImage picker library (pl.aprilapps.easyphotopicker): the callback base the
// app passes to EasyImage.handleActivityResult; picker errors and cancels are ignored unless
// overridden.
package pl.aprilapps.easyphotopicker;

public abstract class DefaultCallback implements EasyImage.Callbacks {

    @Override
    public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
    }

    @Override
    public void onCanceled(EasyImage.ImageSource source, int type) {
    }
}
