/*
 * Headless fragment that runs a pick-then-crop image flow. Attaching it shows a bottom dialog
 * offering camera, album or cancel. The chosen photo is decoded once to read its size, then handed
 * to the system crop activity, which writes to a temp.jpg whose Uri is kept in a static field. The
 * crop result is decoded from that file and passed to the listener. Every ending path (a non-OK
 * result, a failed decode, the cancel button or a finished crop) removes the fragment from its
 * manager.
 */
package com.talterel.android.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.talterel.android.util.FileUtils;
import com.talterel.android.util.PermissionUtils;
import com.talterel.android.util.ToastUitls;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ClippedImagePicker extends Fragment {

	/**
	 * Also used as the fragment tag in startAttach.
	 */
	public static final String TAG = ClippedImagePicker.class.getName();

	public static final int ICON_HEAD_TYPE = 1;
	public static final int ICON_PINGZHENG_TYPE = 2;

	public interface OnImageObtainedListener {
		void onImageCliped(Bitmap image);
	}

	/**
	 * Set by getImageClipIntent and read when the crop result returns. Because it is static, it is
	 * shared by all instances.
	 */
	private static Uri imageUri = null;
	/**
	 * Three consecutive request codes (32001 to 32003) tell onActivityResult which step just
	 * finished.
	 */
	private static final int AVATAR_EVENT_TAKE_PHOTO = 32001;
	private static final int AVATAR_EVENT_FROM_ALBUMS = AVATAR_EVENT_TAKE_PHOTO + 1;
	private static final int AVATAR_EVENT_CLIP_PHOTO = AVATAR_EVENT_FROM_ALBUMS + 1;

	private static final int IMAGE_SIZE = 500;

	private OnImageObtainedListener mObtainListener;
	private int iconType;
	/**
	 * The camera's output file. It is deleted when that activity returns a non-OK result.
	 */
	private File mImage;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	 

	/**
	 * Deleting any old temp.jpg makes the crop write a fresh file, and mkdirs makes sure the
	 * folder exists. Since return-data is false, the cropped image is read back from imageUri, not
	 * from the result Intent.
	 */
	public static Intent getImageClipIntent(Uri uri, int width, int height) {
		File file = new File(Constants.IMAGE_SAVE_DIR, "temp.jpg");
		if (file.exists()) {
			file.delete();
		}
		file.getParentFile().mkdirs();
		imageUri = Uri.fromFile(file);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		return intent;
	}

	/**
	 * An already-added instance is removed first, then added again, which fires onAttach and a
	 * fresh chooser dialog. commitAllowingStateLoss lets both transactions commit even after the
	 * activity has saved its state.
	 */
	public void startAttach(FragmentManager fm) {
		if (this.isAdded()) {
			fm.beginTransaction().remove(this).commitAllowingStateLoss();
		}
		fm.beginTransaction().add(this, TAG).commitAllowingStateLoss();
	}

	public void setIconType(int type) {
		iconType = type;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		startGetAvatar();
	}

	/**
	 * Builds the chooser, where a single listener tells the three buttons apart by view id.
	 */
	private void startGetAvatar() {
		View.OnClickListener click = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.take_photo) {
					// The camera path continues only when PermissionUtils.backOp returns true for
					// 26.
					if (PermissionUtils.backOp(getActivity(), 26)) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						mImage = FileUtils.createImageFile();
						try {
							// Continues when the file exists, can be created, or backOp returns
							// true for 60. Otherwise it returns silently. An exception from
							// createNewFile shows a toast and stops.
							if (mImage.exists() || mImage.createNewFile()
									|| PermissionUtils.backOp(getActivity(), 60)) {
							} else {
								return;
							}
						} catch (Exception e1) {
							ToastUitls.toastMessage("请检测SD卡是否可用或者是否开启存储权限！！！", getActivity());
							return;
						}
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mImage));
						startActivityForResult(intent, AVATAR_EVENT_TAKE_PHOTO);
					}
				} else if (v.getId() == R.id.album_photo) {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_PICK);
					startActivityForResult(intent, AVATAR_EVENT_FROM_ALBUMS);
				} else {
					// Any other id, meaning the cancel button, ends the flow by removing the
					// fragment.
					getFragmentManager().beginTransaction().remove(ClippedImagePicker.this).commit();
				}
			}
		};
		SelfDialogBuilder photoDialog = new SelfDialogBuilder(getActivity());
		photoDialog.setLayoutId(R.layout.yjs_fg_bottom_dialog);
		photoDialog.setOnClickListener(R.id.take_photo, click);
		photoDialog.setOnClickListener(R.id.album_photo, click);
		photoDialog.setOnClickListener(R.id.cancle_photo, click);
		photoDialog.show();
		// Gravity and outside-touch settings are applied after show.
		photoDialog.setGravity(Gravity.BOTTOM);
		photoDialog.setCanceledOnTouchOutside(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed activity at any step lands here.
		if (resultCode != Activity.RESULT_OK) {
			if (mImage != null) {
				mImage.delete();
				mImage = null;
			}
			getFragmentManager().beginTransaction().remove(this).commit();
			return;
		}
		Bitmap bitmap = null;
		switch (requestCode) {
		case AVATAR_EVENT_TAKE_PHOTO:

			// The full photo is decoded only to get its size. A missing file or undecodable image
			// gives null.
			bitmap = mImage == null ? null : BitmapFactory.decodeFile(mImage.getAbsolutePath());
			if (bitmap == null) {
				ToastUitls.toastMessage("获取图片失败",getActivity());
				getFragmentManager().beginTransaction().remove(this).commit();
				break;
			}
			System.out.println(bitmap.getHeight());
			System.out.println(bitmap.getWidth());
			if (iconType == ICON_HEAD_TYPE) {
				// The crop is 200 wide, and its height is the integer h * 100 / w. A 4000×3000
				// photo gives 3000 * 100 / 4000 = 75, so the crop is 200×75.
				startActivityForResult(getImageClipIntent(Uri.fromFile(mImage), 200, bitmap.getHeight() * 100 / bitmap.getWidth()),
						AVATAR_EVENT_CLIP_PHOTO);
			} else {
				startActivityForResult(getImageClipIntent(Uri.fromFile(mImage), 200, bitmap.getHeight() * 100 / bitmap.getWidth()),
						AVATAR_EVENT_CLIP_PHOTO);
			}

			break;
		case AVATAR_EVENT_FROM_ALBUMS:
			// data or its Uri can be null, which is handled as a failed decode.
			Uri pickedUri = data == null ? null : data.getData();
			if (pickedUri != null) {
				bitmap = decodeUriAsBitmap(pickedUri);
			}
			if (bitmap == null) {
				ToastUitls.toastMessage("获取图片失败",getActivity());
				getFragmentManager().beginTransaction().remove(this).commit();
				break;
			}

			if (iconType == ICON_HEAD_TYPE) {
				startActivityForResult(getImageClipIntent(data.getData(), 200, bitmap.getHeight() * 100 / bitmap.getWidth()),
						AVATAR_EVENT_CLIP_PHOTO);
			} else {
				startActivityForResult(getImageClipIntent(data.getData(), 200, bitmap.getHeight() * 100 / bitmap.getWidth()),
						AVATAR_EVENT_CLIP_PHOTO);
			}

			break;
		// The listener is called only when the cropped file decodes. Decode failures and any
		// exception show a toast, and the fragment is removed in every case.
		case AVATAR_EVENT_CLIP_PHOTO:
			Bitmap bitmapClip = null;
			try {
				if (imageUri != null) {
					bitmapClip = decodeUriAsBitmap(imageUri);
					if (bitmapClip != null) {
						if (mObtainListener != null) {
							mObtainListener.onImageCliped(bitmapClip);
						}
					} else {
						ToastUitls.toastMessage("获取图片失败",getActivity());
					}
				}
			} catch (Exception e) {
				 ToastUitls.toastMessage("获取图片失败",getActivity());
			}
			getFragmentManager().beginTransaction().remove(this).commit();
			break;
		}
	}

	/**
	 * 设置裁剪完成后接收图片的监听
	 * @param listener 图片获取监听
	 */
	public void setListener(OnImageObtainedListener listener) {
		this.mObtainListener = listener;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(ClippedImagePicker.class.getName(), "Has been destroy!");
	}
	
	/**
	 * try-with-resources closes the stream. An IOException, which includes a Uri that cannot be
	 * opened, returns null.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri){
	     Bitmap bitmap = null;
	     try (InputStream in = getActivity().getContentResolver().openInputStream(uri)) {
	          bitmap = BitmapFactory.decodeStream(in);
	     } catch (IOException e) {
	          e.printStackTrace();
	          return null;
	     }
	     return bitmap;
	}
}
