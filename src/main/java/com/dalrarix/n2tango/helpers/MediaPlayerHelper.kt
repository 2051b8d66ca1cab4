/*
 * Builds a MediaPlayer for an audio file kept in the app's private files directory, where the
 * download step writes it. If the file exists, it is opened, passed to the player as a file
 * descriptor and prepared, so the returned player can start at once. Otherwise a new player with
 * no data source is returned.
 */
package com.dalrarix.n2tango.helpers

import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.IBinder
import android.util.Log
import com.dalrarix.n2tango.utils.Utils
import java.io.File
import java.io.FileInputStream

class MediaPlayerHelper : Service() {

    override fun onBind(intent: Intent?): IBinder? {
        TODO("not implemented")
    }

    companion object {
        private var TAG = "MediaPlayerHelper"
        fun initMediaPlayer(context: Context, fileName: String): MediaPlayer {
            var mediaPlayer = MediaPlayer()
            val isExist: Boolean = Utils.isExistFile(context, fileName)
            if (isExist) {
                val fInTango: File = context.getFileStreamPath(fileName)
                val fIn: FileInputStream = FileInputStream(fInTango)
                mediaPlayer = MediaPlayer()
                mediaPlayer.setDataSource(fIn.fd)
                // prepare blocks the calling thread until the player is ready to play.
                mediaPlayer.prepare()
                fIn.close()
                Log.d(TAG, "get file " + fileName + " from app data success")
            }

            return mediaPlayer
        }
    }
}
