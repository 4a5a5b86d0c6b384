/*
 * Hosts the profile settings screen and gets a new avatar image for ProfileFragment. A gallery
 * request opens a picker, while a camera request first checks the camera permission and then
 * captures into a file shared through FileProvider. Both results come back to onActivityResult,
 * which sends the image to UCrop for a square crop of at most 128 by 128 pixels, written to the
 * cache file named cropped. The cropped image's Uri is then assigned to profileFragment.avatarUrl.
 * The camera's target Uri is kept in avatarFileName and saved across recreation, so it is still
 * known when the capture returns.
 */
package com.mm.neopanicguard.neopg.registrationv2.settings.profile

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.fragment.dialogs.UploadProfilePhotoListener
import com.mm.neopanicguard.neopg.registrationv2.BaseRegistrationActivity
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.BaseRegistrationFragment
import com.mm.neopanicguard.neopg.util.PermissionUtils
import com.soundcloud.android.crop.Crop
import com.yalantis.ucrop.UCrop
import java.io.File

@Suppress("DEPRECATION")
class Profile2Activity : BaseRegistrationActivity(),
    UploadProfilePhotoListener {

    /**
     * Fragment that receives the cropped avatar; it is looked up again among restored fragments
     * after recreation and stays null if none is found.
     */
    var profileFragment: ProfileFragment? = null
    /**
     * Uri the camera was asked to write to; it is used as the crop source when the capture result
     * carries no data Uri.
     */
    var avatarFileName : Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contacts2)
        getSupportActionBar()?.hide()
        if (savedInstanceState == null) {
            profileFragment = ProfileFragment.newInstance()
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, profileFragment!!)
                .commit()
        } else {
            // A restored activity gets a new fragment instance from the manager, so the reference
            // is found again rather than kept.
            profileFragment = supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().firstOrNull()
            avatarFileName = savedInstanceState.getParcelable("avatarFileName")
        }
        supportFragmentManager.addOnBackStackChangedListener {
            val currentFragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
            if (currentFragment != null) {
                (currentFragment as BaseRegistrationFragment).reload()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under the same key that onCreate reads back, so a capture that outlives this
        // activity instance can still be cropped.
        outState.putParcelable("avatarFileName", avatarFileName)
    }

    override fun onBack(fragment: Fragment) {
        supportFragmentManager.popBackStackImmediate()
    }

    override fun upload(type: UploadProfilePhotoListener.UploadPhotoType?) {
        // A null type returns without doing anything.
        when (type ?: return) {
            UploadProfilePhotoListener.UploadPhotoType.CAMERA -> {
                if (PermissionUtils.isPermissionsGranted(this, arrayOf(Manifest.permission.CAMERA))) {
                    startPhotoIntent()
                } else {
                    // Without the permission, only the request is made; startPhotoIntent is not
                    // called on this path.
                    PermissionUtils.callPermissions(this, arrayOf(Manifest.permission.CAMERA))
                }
            }

            UploadProfilePhotoListener.UploadPhotoType.GALLERY -> {
                pickAvatar()
            }

            else -> {
            }
        }
    }

    fun pickAvatar() {
        Crop.pickImage(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, result: Intent?) {
        // Any result other than RESULT_OK goes to the superclass and nothing else runs, so the
        // branches below handle RESULT_OK only.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, result)
            return
        }
        // Final step of both the gallery and the camera flow: UCrop's output Uri becomes the
        // fragment's avatar.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            if (result != null) {
                profileFragment?.avatarUrl = UCrop.getOutput(result)
            }
        } else {
            if (resultCode == UCrop.RESULT_ERROR) {
                super.onActivityResult(requestCode, resultCode, result)
            } else {
                // The gallery pick has returned, so the picked Uri is sent to UCrop.
                if (requestCode == Crop.REQUEST_PICK) {
                    if (resultCode == RESULT_OK) {
                        // Passed to UCrop as the destination, the cache file named cropped.
                        val sourceUri = Uri.fromFile(File(cacheDir, "cropped"))
                        if (result != null) {
                            val options = UCrop.Options()
                            options.setToolbarTitle("Edit Avatar Image")
                            // Forces a square aspect ratio and caps the output at 128 by 128
                            // pixels; UCrop's result comes back here with UCrop.REQUEST_CROP.
                            UCrop.of(result.data!!, sourceUri)
                                .withAspectRatio(1f, 1f)
                                .withMaxResultSize(128, 128)
                                .withOptions(options)
                                .start(this)
                        }
                    }
                } else {
                    if (requestCode == Crop.REQUEST_CROP) {
                        profileFragment?.avatarUrl = Crop.getOutput(result)
                    } else {
                        // Request code 2 is the one startPhotoIntent uses for the camera capture.
                        if (requestCode == 2 && resultCode == RESULT_OK) {
                            val destinationUri = Uri.fromFile(File(cacheDir, "cropped"))
                            // A camera app given EXTRA_OUTPUT may return no data Uri, so the Uri
                            // saved before the capture is used instead.
                            val uri: Uri? = if (result != null && result.data != null) {
                                result.data
                            } else {
                                avatarFileName
                            }
                            val options = UCrop.Options()
                            options.setToolbarTitle("Edit Avatar Image")
                            UCrop.of(uri!!, destinationUri)
                                .withAspectRatio(1f, 1f)
                                .withMaxResultSize(128, 128)
                                .withOptions(options)
                                .start(this)
                        } else {
                            super.onActivityResult(requestCode, resultCode, result)
                        }
                    }
                }
            }
        }
    }

    private fun startPhotoIntent() {
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The fixed name avatar.jpg under the app's external pictures directory means each capture
        // overwrites the previous one.
        val fileName = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.path + File.separator + "avatar.jpg")
        // The authority must match a FileProvider declared for the app, otherwise getUriForFile
        // throws.
        avatarFileName = FileProvider.getUriForFile(this, "com.mm.safer.fileprovider", fileName)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, avatarFileName)
        startActivityForResult(intent, 2)
    }

    /**
     * Back finishes the whole activity instead of popping fragments.
     */
    override fun onBackPressed() {
        finish()
    }

}
