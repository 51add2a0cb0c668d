/*
 * Gates work on external storage behind the write-external-storage permission and reports the
 * outcome through one PermissionCallback. A shared singleton builds the request for an activity in
 * requestPermission. ensureStoragePermission then either answers at once, or stores the callback
 * and starts that request. The request's denied, granted and rationale-declined hooks each forward
 * to the stored callback. On devices that still need the permission, requestPermission has to run
 * before ensureStoragePermission, because permissionRequest starts out null.
 */
package app.core;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import cj.i_2;
import cj.m_2;

import com.dalneren.photo.sticker.creator.wastickerapps.R;

import kotlin.Unit;

public class PermissionHelper {

	private i_2 permissionRequest;

	private static PermissionHelper instance = null;

	private PermissionCallback callback;

	public interface PermissionCallback {
		void onDenied();

		void onGranted();
	}

	public static synchronized PermissionHelper getInstance() {
		if (instance == null) {
			instance = new PermissionHelper();
		}
		return instance;
	}


	private Unit onPermissionDenied(final i_2 request) {
		if (callback != null) {
			callback.onDenied();
		}
		return null;
	}

	private Unit onPermissionGranted(final i_2 request) {
		if (callback != null) {
			callback.onGranted();
		}
		return null;
	}

	/**
	 * A declined rationale is reported the same way as a plain denial.
	 */
	private Unit onRationaleDenied(final i_2 request, final Boolean bool) {
		if (callback != null) {
			callback.onDenied();
		}
		return null;
	}

	public static boolean hasStoragePermission(Context context) {
		// Above Android 10 (Q) the helper reports the permission as held without asking the
		// system.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
			return true;
		}

		return m_2.d(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	public void requestPermission(final AppCompatActivity activity) {
		final PermissionHelper helper = this;

		permissionRequest = new i_2(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.k(helper::onPermissionDenied)
				.l(helper::onPermissionGranted)
				.n(request -> {
					request.h(R.string.permission_denied, R.string.storage_permission_denied, android.R.string.ok);

					return null;
				})
				.m(helper::onRationaleDenied);
	}

	public void ensureStoragePermission(Context context, PermissionCallback callback) {
		if (hasStoragePermission(context)) {
			callback.onGranted();
		} else {
			// Only one callback is kept, so a second call made before the first request answers
			// replaces the first caller's callback.
			this.callback = callback;
			permissionRequest.d();
		}
	}
}
