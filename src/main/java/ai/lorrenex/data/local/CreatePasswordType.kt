/*
 * Four cases for setting a password: create, import, change, or import by drive.
 */
package ai.lorrenex.data.local

enum class CreatePasswordType {
    Created, Imported, ChangePassword, ImportByDrive
}
