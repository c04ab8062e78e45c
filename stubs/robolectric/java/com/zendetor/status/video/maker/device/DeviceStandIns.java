// Stand-in for the parts of a device that Robolectric lacks, for the tests and the start run:
// install() mounts a shared storage volume (Robolectric has none, so getExternalMediaDirs() is
// empty), puts a media store over a folder of the device (MediaStoreProvider) and grants the
// permissions that the app asks for, as a user would. MediaPlayer and MediaMetadataRetriever learn
// the real facts of files through ProbedMediaPlayerShadow and ProbedMediaMetadataRetrieverShadow,
// which robolectric.properties names (src/test/resources/com/zendetor/status/video/maker/).
package com.zendetor.status.video.maker.device;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

public class DeviceStandIns {

    public static MediaStoreProvider install(Context context, File mediaFolder) throws PackageManager.NameNotFoundException {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            Shadows.shadowOf((Application) context.getApplicationContext()).grantPermissions(info.requestedPermissions);
        }
        // a fresh volume for each test (Robolectric keeps its own volume base between tests)
        String volume = RuntimeEnvironment.getTempDirectory().create("storage").toString();
        ShadowEnvironment.setExternalStorageState(ShadowEnvironment.addExternalDir(volume), Environment.MEDIA_MOUNTED);
        MediaStoreProvider provider = new MediaStoreProvider(mediaFolder);
        ProviderInfo providerInfo = new ProviderInfo();
        providerInfo.authority = MediaStore.AUTHORITY;
        provider.attachInfo(context, providerInfo);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, provider);
        return provider;
    }
}
