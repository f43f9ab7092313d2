package ctrip.wireless.android.ctz;

/**
 * CTZ Java 封装类。
 */
public class CTZ {
    static {
        // Loading the library here means any failure surfaces when the class is first used, and
        // every native method below depends on it.
        System.loadLibrary("ctz");
    }


    /**
     * 将 CTZ 文件 {@code ctzFileIn} 解压缩到 {@code fileOut}。
     * 若函数返回，则代表解压成功，否则该函数将抛出异常。
     *
     * @param ctzFileIn 需要解压缩的 ctz 文件
     * @param fileOut   解压缩后的保存目录
     * @return 永远为 {@code true}
     * @throws CTZDecompressException 解压缩出错时抛出
     */
    public static boolean decompressCTZ(String ctzFileIn, String fileOut) throws CTZDecompressException {
        // The native call returns null or an empty string on success. Any non-empty text is the
        // error message and becomes the exception.
        final String msg = decompress(ctzFileIn, fileOut);
        if (msg != null && !msg.isEmpty()) {
            throw new CTZDecompressException(msg);
        }

        // Always true. Failure is reported only through the exception above.
        return true;
    }

    // return msg, empty for success
    private static native String decompress(
            String ctzFileIn,
            String fileOut
    );

    /**
     * 将从 ctz 文件中读取到内存中的字节 {@code zstdBytes} 解压缩到字节数组。
     * 若函数返回，则代表解压成功，函数返回值类型为 {@code byte[]}。
     *
     * @param zstdBytes 需要解压缩的内容
     * @return 解压完成后的字节数组
     * @throws CTZDecompressException 解压缩出错时抛出
     */
    public static byte[] decompressBytes(byte[] zstdBytes) throws CTZDecompressException {
        // A null array is rejected here, so the native code never receives null.
        if (zstdBytes == null) {
            throw new CTZDecompressException("zstdBytes is null");
        }
        CTZResult result = decompressBytes0(zstdBytes);
        // A null result from native code counts as failure, separate from a result that carries an
        // error message.
        if (result == null) {
            throw new CTZDecompressException("解压失败，结果为空");
        }

        // An error result carries its text in msg, which becomes the exception message.
        if (!result.success()) {
            // error occurred
            throw new CTZDecompressException(result.msg);
        }

        // success
        return result.result;
    }


    private static native CTZResult decompressBytes0(byte[] zstdBytes);

    /**
     * 将字节数组 {@code toCompress} 按照压缩水平 {@code level} 压缩。
     *
     * @param toCompress 需要压缩的字节数组
     * @param level      压缩水平，范围是 {@code [1, 22]}
     * @return 压缩后的字节数组
     * @throws CTZDecompressException 压缩出错
     */
    public static byte[] compressBytes(byte[] toCompress, int level) throws CTZDecompressException {
        // Allowed levels are 1 to 22 inclusive, so 0 and 23 are rejected. The level is checked
        // before the null input.
        if (level < 1 || level > 22) {
            throw new CTZDecompressException("compress level in [0,22]");
        }

        if (toCompress == null) {
            throw new CTZDecompressException("zstdBytes is null");
        }

        CTZResult result = compressBytes0(toCompress, level);
        if (result == null) {
            throw new CTZDecompressException("压缩失败，结果为空");
        }

        if (!result.success()) {
            // error occurred
            throw new CTZDecompressException(result.msg);
        }

        // success
        return result.result;
    }

    /**
     * 以压缩水平 3 压缩。
     *
     * @see #compressBytes(byte[], int)
     */
    public static byte[] compressBytes(byte[] toCompress) throws CTZDecompressException {
        // Level 3 sits inside the 1 to 22 range checked above.
        return compressBytes(toCompress, 3);
    }

    private static native CTZResult compressBytes0(byte[] toCompress, int level);

    private static native String compress(
            String fileIn,
            String ctzFile
    );
}
