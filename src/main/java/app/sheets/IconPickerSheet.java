/*
 * Lets the user pick an icon for a named item from an icon gallery, a web search, the device
 * gallery or the camera, previews it, and reports the chosen name to an IconSelectionListener on
 * save. Each source starts with its own request code, and onActivityResult routes results back by
 * that code. Imported photos are downscaled, turned upright from EXIF and written to one temporary
 * JPEG whose name becomes iconName; saving copies it to a uid-named file first. onCreate needs
 * arguments and builds a cache-clearing job that onDestroy enqueues.
 */
package app.sheets;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.minono.mylist.R;
import com.minono.mylist.activities.AppContext;
import com.minono.mylist.activities.GalleryIconActivity;
import com.minono.mylist.activities.InternetPhotoActivity;
import com.minono.mylist.activities.MainActivity;
import com.minono.mylist.works.GlideClearDiskCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

public class IconPickerSheet extends BottomSheetDialogFragment {

	/**
	 * Told when the web photo screen returns result code 1000; may be null.
	 */
	private SheetResultListener resultListener;
	/**
	 * Receives the final icon name from onSaveClicked; when null, saving only dismisses.
	 */
	private IconSelectionListener iconListener;
	/**
	 * iconName is the selection shared by every source and the preview: an icon name, the
	 * temporary photo name or, after saving, the uid.
	 */
	private String itemName, iconName, uid;
	private boolean removedAds;
	private int tintColor;
	/**
	 * Content URI handed to the camera app, kept so request code 2 can import and then revoke
	 * access to the same file.
	 */
	private Uri cameraUri;
	/**
	 * Set once the system prompt has been shown from this sheet, so later refusals lead to the
	 * settings dialog instead.
	 */
	private boolean cameraPermissionAsked;
	/**
	 * Base name of the single scratch JPEG that every import overwrites, so only the latest photo
	 * survives until saved.
	 */
	private final String tempIconName = "tempPhotoIcon";
	/**
	 * Built in onCreate and enqueued in onDestroy, once per sheet instance.
	 */
	private OneTimeWorkRequest cleanupRequest;

	public IconPickerSheet() { }

	private void setIconName(String iconName) {
		this.iconName = iconName;
	}

	private void setItemName(String itemName) {
		this.itemName = itemName;
	}

	private void importPhoto(Uri photo) {
		saveScaledPhoto(photo, 50);
	}

	/**
	 * Decodes the photo twice: the first pass reads only its bounds, the second decodes with a
	 * sample size derived from them, because the first stream has been consumed. The result is
	 * rotated, written over the temporary JPEG and shown; I/O errors are reported only when the
	 * host is MainActivity.
	 */
	private void saveScaledPhoto(Uri photo, int jpgQuality) {
		try {
			InputStream srcStream = getActivity().getContentResolver().openInputStream(photo);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(srcStream, null, options);
// Sample size that brings the shorter side to about 500 px
			if (srcStream != null) srcStream.close();
			float minSize = 500f;
			// Example: a 4000x3000 photo gives round(3000/500) = 6, which the decoder rounds down
			// to 4, yielding 1000x750; a 300x200 photo gives round(0.4) = 0, which the decoder
			// treats as 1, so small images keep their size.
			int ratio = Math.round(Math.min(options.outWidth, options.outHeight) / minSize);
			options = new BitmapFactory.Options();
			options.inSampleSize = ratio;
// Scale bitmap
			InputStream decodeStream = getActivity().getContentResolver().openInputStream(photo);
			Bitmap scaledBmp =
				BitmapFactory.decodeStream(decodeStream, null, options);
			if (decodeStream != null) decodeStream.close();
			// A null bitmap means the data was not a decodable image; the temporary file and
			// iconName then stay unchanged.
			if (scaledBmp == null) return;
			int width = scaledBmp.getWidth();
			int height = scaledBmp.getHeight();
// Rotate if needed
			int rotate = readExifRotation(photo);
			Bitmap rotatedBmp;
			// Only 90, 180 and 270 rotate; 0 and the -1 for missing or unreadable orientation copy
			// the bitmap unchanged.
			if (rotate > 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(rotate);
				rotatedBmp = Bitmap.createBitmap(scaledBmp, 0, 0, width, height, matrix, true);
			} else rotatedBmp = Bitmap.createBitmap(scaledBmp, 0, 0, width, height);
// Save as the temporary icon
			File destFile = AppContext.getPhotoFile(tempIconName, "jpg");
			FileOutputStream destStream = new FileOutputStream(destFile);
			rotatedBmp.compress(Bitmap.CompressFormat.JPEG, jpgQuality, destStream);
			destStream.close();
// Show preview
			setIconName(tempIconName);
			refreshIconPreview();
		} catch(IOException ex) {
			if (getActivity() != null && getActivity() instanceof MainActivity)
				((MainActivity) getActivity()).showMessage(ex.getMessage());
		}
	}

	private void setRemovedAds(boolean removedAds) {
		this.removedAds = removedAds;
	}

	private void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Returns true only when the camera permission is already granted, the only case in which
	 * onSourceSelected launches the camera. Otherwise it shows the system prompt with request code
	 * 0, or, once that prompt has been used here and the system offers no rationale, offers to
	 * open this app's settings page.
	 */
	private boolean requestCameraPermission() {
		MessageDialogBuilder qBuilder;
// Check permission
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
		  == PackageManager.PERMISSION_GRANTED)
			return true;
// Ask on the first try in this sheet or while a rationale may be shown, otherwise point to the app settings
		if (!cameraPermissionAsked || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
		  Manifest.permission.CAMERA)) {
			cameraPermissionAsked = true;
			ActivityCompat.requestPermissions(getActivity(),
			  new String[] {Manifest.permission.CAMERA}, 0);
		} else {
// Set and show simple dialog box with OK/Cancel options
			qBuilder = new MessageDialogBuilder(getActivity(), R.style.AppTheme_BottomSheetDialog);
			qBuilder.setMessage(getString(R.string.permission_camera) + "\n" +
			  getString(R.string.permission_app_settings))
			  .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				  @Override public void onClick(DialogInterface dialog, int which) {
// Activity to manage app permissions
					  Intent pIntent =
						new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.parse("package:" + getActivity().getPackageName()));
					  // Request code -1 matches no case in onActivityResult, so returning from
					  // settings changes nothing in this sheet.
					  startActivityForResult(pIntent, -1);
				  }
            })
			  .setNegativeButton(android.R.string.cancel, null)
			  .show();
		}
		return false;
	}

	/**
	 * Launches only if some app handles the capture intent and the temporary file is available;
	 * otherwise it silently does nothing. The camera writes straight into the temporary JPEG
	 * through a FileProvider URI, so every app that could answer the intent is granted read and
	 * write access first, and the result returns under request code 2.
	 */
	private void launchCamera() {
		File destFile;
		Intent cIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
// Ensure that there's a camera activity to handle the intent
		if (cIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			destFile = AppContext.getPhotoFile(tempIconName, "jpg");
			if (destFile != null) {
// Location for captured photo
				cameraUri =
				  FileProvider.getUriForFile(getActivity(), "com.example.mylist.fileprovider",
				  destFile);
				cIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
				List<ResolveInfo> resolvedIntentActivities =
				  getActivity().getPackageManager().
					queryIntentActivities(cIntent, PackageManager.MATCH_DEFAULT_ONLY);
				for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
					String pName = resolvedIntentInfo.activityInfo.packageName;
					getActivity().grantUriPermission(pName, cameraUri,
					  Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
					  Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
				startActivityForResult(cIntent, 2);
			}
		}
	}

	private String getIconName() {
		return iconName;
	}

	private String getItemName() {
		return itemName;
	}

	/**
	 * Maps the EXIF orientation tag to clockwise degrees: 90, 180 or 270 for rotated images, 0 for
	 * normal, and -1 for undefined, a missing tag, mirrored orientations or a read failure. The
	 * stream is closed in finally on every path.
	 */
	private int readExifRotation(Uri photo) {
		InputStream photoStream = null;
		ExifInterface tempExif;
		int result;

		try {
			photoStream = getActivity().getContentResolver().openInputStream(photo);
			tempExif = new ExifInterface(photoStream);
			switch (tempExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					result = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					result = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					result = 270;
					break;
				case ExifInterface.ORIENTATION_NORMAL:
					result = 0;
					break;
				case ExifInterface.ORIENTATION_UNDEFINED:
				default:
					result = -1;
					break;
			}
		} catch (IOException ex) {
			result = -1;
		} finally {
// Close the file stream
			if (photoStream != null)
				try {
					photoStream.close();
				} catch(IOException ignored) {}
		}
		return result;
	}

	private String getUid() {
		return uid;
	}

	private boolean isRemovedAds() {
		return removedAds;
	}

	/**
	 * Sets the peek height to the full display height so the sheet opens fully rather than partly
	 * collapsed. The view's parent is the bottom-sheet container whose CoordinatorLayout params
	 * carry the BottomSheetBehavior, which is why onStart defers this call until layout.
	 */
	private void expandSheet(View view) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int windowHeight = displayMetrics.heightPixels;
		CoordinatorLayout.LayoutParams layoutParams =
		  (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
		BottomSheetBehavior<?> behavior = (BottomSheetBehavior) layoutParams.getBehavior();
		behavior.setPeekHeight(windowHeight);
	}

	private void onCancelClicked(View v) {
		dismiss();
	}

	/**
	 * A null iconName means nothing was chosen, so the sheet just closes without notifying.
	 */
	private void onSaveClicked(View v) {
		File srcFile, destFile;

		if (getIconName() != null) {
// Promote the temp icon if needed
			if (getIconName().equals(tempIconName)) {
				// The temporary photo is copied to a file named by uid and the selection renamed
				// to match; if the copy fails, iconName keeps the temporary name, and that is what
				// the listener receives.
				destFile = AppContext.getPhotoFile(getUid(), "jpg");
				srcFile = AppContext.getPhotoFile(tempIconName, "jpg");
				try {
					AppContext.copyFile(srcFile, destFile);
					setIconName(getUid());
				} catch(IOException ignored) {}
			}
			if (iconListener != null) iconListener.onIconSelected(getIconName());
		}
		dismiss();
	}

	/**
	 * Both panel helpers are static and find their targets through the clicked view's grandparent,
	 * so they depend on that container holding the navigation, error and photo layouts.
	 */
	private static void showImagePanel(View v) {
		View parent = (View) v.getParent().getParent();
		parent.findViewById(R.id.navigation).setVisibility(View.GONE);
		parent.findViewById(R.id.layout_msg_error).setVisibility(View.GONE);
		parent.findViewById(R.id.layout_photo).setVisibility(View.VISIBLE);
	}

	/**
	 * Reverses showImagePanel: navigation and error layouts return and the photo layout hides.
	 */
	private static void showIconPanel(View v) {
		View parent = (View) v.getParent().getParent();
		parent.findViewById(R.id.navigation).setVisibility(View.VISIBLE);
		parent.findViewById(R.id.layout_msg_error).setVisibility(View.VISIBLE);
		parent.findViewById(R.id.layout_photo).setVisibility(View.GONE);
	}

	/**
	 * Request codes link each launch to onActivityResult: 1 gallery, 3 web search, 2 camera, 4
	 * icon gallery; the web and icon screens also get the item name and ads flag. Returning true
	 * marks the tapped item as selected.
	 */
	private boolean onSourceSelected(MenuItem item) {
		Intent intent;
		int id = item.getItemId();
		if (id == R.id.item_gallery) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, 1);
		} else if (id == R.id.item_web) {
			intent = new Intent(getActivity(), InternetPhotoActivity.class);
			intent.putExtra("itemName", getItemName());
			intent.putExtra("removedAds", isRemovedAds());
			startActivityForResult(intent, 3);
		} else if (id == R.id.item_camera) {
			if (requestCameraPermission()) launchCamera();
		} else if (id == R.id.item_icons) {
			intent = new Intent(getActivity(), GalleryIconActivity.class);
			intent.putExtra("itemName", getItemName());
			intent.putExtra("removedAds", isRemovedAds());
			startActivityForResult(intent, 4);
		}
		return true;
	}

	/**
	 * Uses the host's theme attribute when the host is MainActivity, else the fixed strong primary
	 * color.
	 */
	private void resolveTintColor() {
		if (getActivity() != null && getActivity() instanceof MainActivity) {
			tintColor = ((MainActivity) getActivity()).resolveThemeColor(R.attr.colorRemarkActive,
			  R.color.colorPrimaryStrong);
		} else tintColor = getResources().getColor(R.color.colorPrimaryStrong);
	}

	private void refreshIconPreview() {
		// Without a view there is nothing to draw; onViewCreated draws the preview once the view
		// exists.
		if (getView() == null) return;
		ImageView menuIcon = getView().findViewById(R.id.view_src),
		  firstIcon = getView().findViewById(R.id.view_first);

		Bitmap iconBmp = null;
		// A name is first opened as an asset under icons/, and only if that fails as a saved photo
		// under files/photos; color filters are cleared first so an earlier tint does not recolor
		// a real image.
		if (getIconName() != null && getIconName().isEmpty() == false) {
			menuIcon.setColorFilter(null);
			firstIcon.setColorFilter(null);
			try {
				InputStream assetStream = getActivity().getAssets().open("icons/" +
				  getIconName() + ".jpg");
				iconBmp =
				  BitmapFactory.decodeStream(assetStream);
				assetStream.close();
			} catch(IOException ignored) {
				iconBmp =
				  BitmapFactory.decodeFile(getActivity().getFilesDir() + "/photos/" +
				  getIconName() + ".jpg");
			}
		}
		// Reached when no name is set or neither location yields a decodable image.
		if (iconBmp == null) {
// Default icon tinted with the theme color
			iconBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_camera);
			if (iconBmp != null) {
				menuIcon.setImageBitmap(iconBmp);
				firstIcon.setImageBitmap(iconBmp);
			}
			menuIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
			firstIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		} else {
// The selected icon
			menuIcon.setImageBitmap(iconBmp);
			firstIcon.setImageBitmap(iconBmp);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		View currentView = getView();
		// Posting defers the expansion until the view sits inside the laid-out dialog, when its
		// parent and behavior exist.
		if (currentView != null)
			currentView.post(() -> expandSheet(currentView));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The tint is resolved before the first preview because the default camera icon is drawn
		// with it.
		resolveTintColor();
		refreshIconPreview();

		((TextView) view.findViewById(R.id.tv_title)).setText(getItemName());
		view.findViewById(R.id.button_cancel).
		  setOnClickListener(v -> onCancelClicked(v));
		view.findViewById(R.id.button_save).
		  setOnClickListener(v -> onSaveClicked(v));
		view.findViewById(R.id.view_src).
		  setOnClickListener(v -> showImagePanel(v));
		view.findViewById(R.id.view_first).
		  setOnClickListener(v -> showIconPanel(v));
		BottomNavigationView navigationView = view.findViewById(R.id.navigation);
		navigationView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
		navigationView.setOnNavigationItemSelectedListener(item -> onSourceSelected(item));
	}

	public void setResultListener(SheetResultListener listener) {
		this.resultListener = listener;
	}

	public void setIconListener(IconSelectionListener iconListener) {
		this.iconListener = iconListener;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1000 is a separate signal from the web search screen, checked independently
		// of RESULT_OK below.
		if (resultCode == 1000) {
			if (requestCode == 3)
				if (resultListener != null) resultListener.onSheetResult(this);
		}
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1:	// Photo picked from gallery
					Uri galleryUri = data.getData();
					importPhoto(galleryUri);
					break;
				case 2:	// Photo taken from camera
					// The camera already wrote the full-size photo into the temporary file;
					// importing rereads it through cameraUri and overwrites it scaled, after which
					// the URI grants are withdrawn.
					importPhoto(cameraUri);
					getActivity().revokeUriPermission(cameraUri,
					  Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
					  Intent.FLAG_GRANT_READ_URI_PERMISSION);
					break;
				// No result data is read; the preview reloads whatever file is stored under the
				// temporary name.
				case 3:	// Photo taken from the web
// Show preview
					setIconName(tempIconName);
					refreshIconPreview();
					break;
				case 4:	// Icon selected from gallery
					// The icon gallery returns the chosen name in the icon_name extra, which the
					// preview then looks up.
					setIconName(data.getStringExtra("icon_name"));
					refreshIconPreview();
					break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);
		setStyle(STYLE_NORMAL, R.style.AppTheme_BottomSheetDialog);
		// Arguments are read without a null check, so the sheet must be created with a bundle;
		// iconName gives the starting selection.
		setIconName(getArguments().getString("iconName"));
		if (getArguments().containsKey("iconNameCloud") && getArguments().getString("iconNameCloud") != null &&
		  !getArguments().getString("iconNameCloud").isEmpty()) {
			// A non-empty iconNameCloud overrides it: a name containing "icon" is used as is,
			// anything else is treated as a stored photo and copied to the temporary file, keeping
			// the earlier name if the copy fails.
			if (getArguments().getString("iconNameCloud").contains("icon"))	// Icon picked from library
				setIconName(getArguments().getString("iconNameCloud"));
			else {	// Copy from the cloud
				File destFile = AppContext.getPhotoFile(tempIconName, "jpg");
				File srcFile = AppContext.getPhotoFile(getArguments().getString("iconNameCloud"), "jpg");
				try {
					AppContext.copyFile(srcFile, destFile);
					setIconName(tempIconName);
				} catch(IOException ignored) {}
			}
		}
		setItemName(getArguments().getString("itemName"));
		setRemovedAds(getArguments().getBoolean("removedAds", false));
		// uid names the permanent file that onSaveClicked copies the temporary photo to.
		setUid(getArguments().getString("uid"));
		// Prepare cleaning task
		cleanupRequest = new OneTimeWorkRequest.Builder(GlideClearDiskCache.class).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return inflater.inflate(R.layout.sheet_icon, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Enqueues the GlideClearDiskCache work built in onCreate once the sheet is being
		// destroyed.
		WorkManager.getInstance(getActivity()).enqueue(cleanupRequest);
	}

	/**
	 * Implemented by the host to react when the web photo screen returns result code 1000; it
	 * receives this sheet.
	 */
	public interface SheetResultListener {
		void onSheetResult(BottomSheetDialogFragment sheet);
	}

	/**
	 * Implemented by the host to receive the final name, either an icon name or the uid of the
	 * saved photo.
	 */
	public interface IconSelectionListener {
		void onIconSelected(String iconName);
	}
}
