/*
 * Loads Section records from a Realtime Database reference and copies each vocabulary item's audio
 * from Cloud Storage into app-private files. retrieve registers a listener and returns the shared
 * sections list at once, and each later data callback clears and refills that same list. Callers
 * therefore see the list empty until the first callback arrives. downloadAudio is static and needs
 * no instance: it skips items whose file already exists, downloads the rest to a temp file, then
 * copies the bytes into a private file named after the item's sound value.
 */
package com.dalrarix.n2tango.helpers

import android.content.Context
import android.util.Log
import com.dalrarix.n2tango.models.Section
import com.dalrarix.n2tango.models.Vocabulary
import com.dalrarix.n2tango.utils.Utils
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import java.io.File
import java.io.FileInputStream

class FirebaseHelper(val db: DatabaseReference) {
    /**
     * One list instance is reused for every callback, so holders of the returned reference see
     * updates in place.
     */
    val sections = ArrayList<Section>()
    var saved: Boolean? = null
        private set

    // The returned list is filled asynchronously as data arrives from the database.
    fun retrieve():  ArrayList<Section> {


        db.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                fetchData(dataSnapshot)

                println(sections)
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Log.w(TAG, "Database read cancelled", databaseError.toException())
            }
        })

        return sections
    }

    private fun fetchData(dataSnapshot: DataSnapshot) {
        // Clearing first makes each snapshot replace the list rather than append to it, so
        // repeated callbacks never duplicate entries.
        sections.clear()
        for (ds in dataSnapshot.children) {
            val section = ds.getValue<Section>(Section::class.java)
            // A child that deserializes to null throws here through the non-null assertion.
            sections.add(section!!)
        }
    }

    companion object {
        const val TAG = "FirebaseHelper"
        fun downloadAudio(context: Context, vocabularies: ArrayList<Vocabulary>, section: Section, level: String) {
            for(item: Vocabulary in vocabularies) {
                var filename = item.sound.toString()
                // Checking app storage first means files already copied there are not fetched
                // again.
                if(!Utils.isExistFile(context, filename)) {
                    // File.createTempFile requires a prefix of at least three characters, so a
                    // shorter sound name throws IllegalArgumentException.
                    val localFile = File.createTempFile(filename, "mp3")
                    val storage = FirebaseStorage.getInstance()
                    // The storage path is "<level>-tango/<filename>", so level "n2" with sound
                    // "a.mp3" resolves to "n2-tango/a.mp3".
                    var storageRef = storage.reference.child(level + '-' + "tango").child(filename)

                    Log.w(TAG, storageRef.toString())

                    storageRef.getFile(localFile).addOnSuccessListener {
                        Log.d(TAG, "Download start, filename: " + filename)
                        val fIn = FileInputStream(localFile)
                        val fOut = context.openFileOutput(filename, Context.MODE_PRIVATE)
                        // readBytes loads the whole temp file into memory before writing it out.
                        fOut.write(fIn.readBytes())
                        fIn.close()
                        Log.d(TAG, "Download file " + filename + " from firebase success")

                    }.addOnFailureListener({
                        // Download failures are ignored
                    })
                }
            }
        }
    }

}
