/*
 * Resolves relative names to absolute paths in external or app-private storage, and uses those
 * paths to check existence, create directories, delete, measure size, build URIs, read bytes or
 * text and write files. Every external-storage operation goes through getFilePath and every
 * private one through getPrivateFilePath, so the path rules live in one place. The companion
 * object hands out one shared instance, and every Context-dependent call uses a context captured
 * once when that instance is built.
 */
package kr.co.sysavan.sspatcher

import android.annotation.SuppressLint
import android.app.Application
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.charset.Charset

/** 파일 만드는 기능, 패치 된 파일을 찾아서 읽어들 때 사용한다. */
@Deprecated("")
class FileHelper {
    /**
     * getInstance creates a single FileHelper on the first call and returns that same object
     * afterwards.
     */
    companion object {
        private var instance: FileHelper? = null
        fun getInstance(): FileHelper {
            if(instance == null) instance = FileHelper()
            return instance!!
        }
    }

    /**
     * Only forwards the application to SharedAppContext; the context field below was already read
     * when this object was constructed.
     */
    fun init(application: Application) {
        SharedAppContext.initialize(application)
    }

    /** 외부저장장치가 마운트 되어있는지 여부 */
    @Deprecated("")
    fun isExternalStorageMounted(): Boolean = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

    /** 해당 외부에 파일이 있는지 여부 */
    @Deprecated("")
    fun fileExists(prefix: String, filePath: String): Boolean = File(getFilePath(prefix, filePath)).exists()

    @Deprecated("")
    fun privateFileExists(filePath: String): Boolean = File(getPrivateFilePath(filePath)).exists()

    /** 외부 저장소 파일 경로 ('#' 으로 시작하면 나머지를 그대로 경로로 쓴다) */
    @Deprecated("")
    fun getFilePath(prefix: String, file: String): String {
        val localPath = FileUtils.combinePath(prefix, file)
        // A leading '#' opts out of storage resolution, so a combined path such as '#/data/x' is
        // returned as '/data/x'.
        return if(localPath.startsWith("#")) {
            localPath.substring(1)
        } else {
            // Below API 23 the plain external location is used and from API 23 on the scoped one;
            // either result becomes an absolute path string.
            if (Build.VERSION.SDK_INT < 23) {
                FileUtils.getExternalFile(localPath)
            } else {
                FileUtils.getExternalFileScoped(localPath)
            }.absolutePath
        }
    }

    /** 내부 저장소 file 경로 */
    @Deprecated("")
    fun getPrivateFilePath(file: String?): String = FileUtils.getPrivateLocalFile(file!!).absolutePath

    /** 입력하는 외부 디렉터리가 없으면 생성하는 기능 */
    @Deprecated("")
    fun createDir(prefix: String): Boolean {
        // With an empty file name, the resolved path is the prefix directory itself.
        val path = this.getFilePath(prefix, "")
        val dir = File(path)
        // mkdirs also creates missing parent directories; a path that already exists reports true
        // without being touched.
        if(!dir.exists()) return dir.mkdirs()
        return true
    }

    /** 입력한 내부 디렉터리가 없으면 생성하는 기능 */
    @Deprecated("")
    fun createPrivateDir(prefix: String): Boolean {
        val path = this.getPrivateFilePath(prefix)
        val dir = File(path)
        if(!dir.exists()) return dir.mkdirs()
        return true
    }

    /** 입력한 파일을 지우는 기능 */
    @Deprecated("")
    fun deleteFile(prefix: String, fileName: String): Boolean {
        val file = File(getFilePath(prefix, fileName))
        // A missing file yields false, the same result as a failed delete.
        if(file.exists()) return file.delete()
        return false
    }

    @Deprecated("")
    fun deletePrivateFile(fileName: String): Boolean {
        val file = File(getPrivateFilePath(fileName))
        if(file.exists()) return file.delete()
        return false
    }

    /** 지정 파일의 사이즈 구하는 기능 */
    @Deprecated("")
    fun getFileSize(prefix: String, filePath: String): Int {
        val file = File(getFilePath(prefix, filePath))
        // Missing files report 0; files longer than Int.MAX_VALUE bytes make toSafeInt throw
        // instead of returning a size.
        if(file.exists()) return toSafeInt(file.length())
        return 0
    }

    @Deprecated("")
    fun getPrivateFileSize(filePath: String): Int {
        val file = File(getPrivateFilePath(filePath))
        if(file.exists()) return toSafeInt(file.length())
        return 0
    }

    /** 지정 파일을 가리키는 URI 를 얻는 기능 */
    @Deprecated("")
    fun getFileUri(prefix: String, filePath: String): String {
        val path = getFilePath(prefix, filePath)
        return FileUtils.toUriString(File(path))
    }

    @Deprecated("")
    fun getPrivateFileUri(filePath: String): String {
        val path = getPrivateFilePath(filePath)
        return FileUtils.toUriString(File(path))
    }

    @Deprecated("")
    @SuppressLint("NewApi")
    fun getExternalAvailableBytes(): Long {
        // Returns 0 when the platform gives no external files directory, instead of querying
        // StatFs without a path.
        val path = context.getExternalFilesDir(null)?.absolutePath ?: return 0
        val stat = StatFs(path)
        return stat.availableBytes
    }

    @Deprecated("")
    @SuppressLint("NewApi")
    fun getInternalAvailableBytes(): Long {
        val stat = StatFs(context.filesDir.absolutePath)
        return stat.availableBytes
    }

    @Deprecated("")
    fun readFileBytes(fileName: String): ByteArray? {
        var fileSize = getPrivateFileSize(fileName)
        // A missing or empty file has size 0 and so yields null, which means an empty byte array
        // is never returned.
        if(fileSize <= 0) return null
        val buffer = ByteArray(fileSize)

        var fs: FileInputStream? = null
        try {
            fs = context.openFileInput(fileName)
            // A single read call fills the buffer. If opening or reading fails, null is returned.
            fs.read(buffer)
        } catch (e: Exception) {
            return null
        } finally {
            try {
                fs?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return buffer
    }

    /** UTF-8 로 해석된 파일의 바디 내용을 돌려주는 기능 */
    @Deprecated("")
    fun readFileUtf8(fileName: String): String = readFileText(fileName, "UTF-8")

    /** 파일의 바디 내용을 지정한 대로 해석해서 돌려주는 기능 */
    @Deprecated("")
    fun readFileText(fileName: String, en: String): String {
        // Both a null result from readFileBytes and a zero-length buffer become an empty string.
        val buffer = readFileBytes(fileName)
        if(buffer == null || buffer.isEmpty()) return ""
        // An unknown or malformed charset name makes forName throw; the exception is logged and
        // the method falls through to an empty string.
        try {
            return String(buffer, Charset.forName(en))
        } catch(e: Exception) {
            Log.e("ssfilehelper", "", e)
        }
        return ""
    }

    @Deprecated("")
    fun readResourceText(id: Int): String {
        // A null resource buffer gives an empty string; otherwise Kotlin's String(ByteArray)
        // decodes the bytes as UTF-8.
        val buffer = FileUtils.readResourceBytes(id) ?: return ""
        return String(buffer)
    }

    /** int 범위를 벗어나는 값 캐스팅 문제로 만든 기능 */
    @Deprecated("")
    fun toSafeInt(value: Long): Int {
        // Out-of-range values fail with IllegalArgumentException rather than wrapping, so
        // 3000000000L throws while 42L returns 42.
        require(value in Int.MIN_VALUE.toLong()..Int.MAX_VALUE.toLong()) { "$value cannot be cast to int without changing its value." }
        return value.toInt()
    }

    @Deprecated("")
    fun writeFileBytes(buffer: ByteArray, fileName: String): Boolean {
        val path = getPrivateFilePath(fileName)
        return FileUtils.writeBytes(File(path), buffer)
    }

    @Deprecated("")
    fun writeFileText(txt: String, fileName: String): Boolean {
        // toByteArray encodes as UTF-8, the same charset that readFileUtf8 decodes with.
        val buffer = txt.toByteArray()
        return writeFileBytes(buffer, fileName)
    }

    /**
     * Read once during construction and never read again, so later changes to
     * SharedAppContext.instance do not reach this object.
     */
    private val context = SharedAppContext.instance
}
