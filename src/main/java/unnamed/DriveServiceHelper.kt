package unnamed

import com.google.api.client.http.ByteArrayContent
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import com.google.api.services.drive.model.FileList

/**
 * This app's files in the Drive app-data folder, through the Drive client. The client given is
 * rebuilt on the root URL of the setting `lorrenex.drive.url` (a Java system property, see
 * [rootUrl]); its transport, JSON factory, credential and application name are kept.
 */
class DriveServiceHelper(drive: Drive) {
    private val drive: Drive = Drive.Builder(
        drive.requestFactory.transport,
        drive.jsonFactory,
        drive.requestFactory.initializer
    ).setApplicationName(drive.applicationName).setRootUrl(rootUrl()).build()

    /** The files of the app-data folder (the first page of the listing), with their ids and names. */
    fun listFiles(): FileList =
        drive.files().list()
            .setSpaces(APP_DATA_FOLDER)
            .setFields("nextPageToken, files(id, name)")
            .execute()

    fun queryFiles(): FileList = listFiles()

    /** The name and the text content (UTF-8) of the file with this id. */
    fun readFile(fileId: String): Pair<String, String> {
        val name = drive.files().get(fileId).execute().name
        val content = drive.files().get(fileId).executeMediaAsInputStream().use {
            it.readBytes().toString(Charsets.UTF_8)
        }
        return Pair(name, content)
    }

    /** Creates a file of this name and text content in the app-data folder; returns its id. */
    fun createFile(name: String, content: String): String {
        val metadata = File().setParents(listOf(APP_DATA_FOLDER)).setName(name).setMimeType(MIME_TYPE)
        val request = drive.files().create(metadata, ByteArrayContent.fromString(MIME_TYPE, content))
            .setFields("id")
        // One multipart request (metadata and content) instead of a resumable upload session.
        request.mediaHttpUploader.isDirectUploadEnabled = true
        return request.execute().id
    }

    /** Replaces the name and the text content of the file with this id. */
    fun saveFile(fileId: String?, name: String?, content: String): File {
        val metadata = File().setName(name).setMimeType(MIME_TYPE)
        val request = drive.files().update(fileId, metadata, ByteArrayContent.fromString(MIME_TYPE, content))
        request.mediaHttpUploader.isDirectUploadEnabled = true
        return request.execute()
    }

    companion object {
        private const val APP_DATA_FOLDER = "appDataFolder"
        private const val MIME_TYPE = "application/json"
        const val DEFAULT_ROOT_URL = "http://127.0.0.1:18081/"

        /** The Drive root URL: the system property `lorrenex.drive.url`, else [DEFAULT_ROOT_URL]. */
        fun rootUrl(): String = System.getProperty("lorrenex.drive.url", DEFAULT_ROOT_URL)
    }
}

/** The name [BackupViewModel][ai.lorrenex.ui.viewmodel.BackupViewModel] uses for [DriveServiceHelper]. */
typealias DriveAppDataHelper = DriveServiceHelper
