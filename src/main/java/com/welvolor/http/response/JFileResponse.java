/*
 * Saves a successful response body to a file and exposes its path. The target file is fixed at
 * construction, either a given file or a fresh temp file marked for deletion when the JVM exits.
 * dealData creates missing parent directories, copies the stream into the file, and only then sets
 * data, so getFile returns null until a body has been written.
 */
package com.welvolor.http.response;

import com.welvolor.http.util.JDataUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * 返回文件
 * 
 */
public class JFileResponse extends JAbstractResponse {
	/**
	 * Target chosen in the constructor; data points to it only after a successful copy.
	 */
	private File file;

	/**
	 * 创建一个文件响应，将保存到临时目录，会自动删除
	 * 
	 */
	public JFileResponse() {
		// The cast selects the File constructor, which turns null into a temp file.
		this((File) null);
	}

	/**
	 * 创建一个文件响应
	 * 
	 * @param filename
	 *            文件名
	 */
	public JFileResponse(String filename) {
		this(new File(filename));
	}

	/**
	 * 创建一个文件响应
	 * 
	 * @param file
	 *            文件
	 */
	public JFileResponse(File file) {
		try {
			if (file == null) {
				// A random UUID prefix keeps temp file names from colliding between responses.
				file = File.createTempFile(UUID.randomUUID().toString(), ".tmp");
				// Removal happens only on normal JVM exit, so a long-running process keeps these
				// files until then.
				file.deleteOnExit();
			}
			this.file = file;
		} catch (IOException e) {
			// createTempFile's checked IOException surfaces as an unchecked RuntimeException from
			// the constructor.
			throw new RuntimeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.welvolor.http.core.JAbstractResponse#dealData(java.io.InputStream)
	 */
	@Override
	protected void dealData(InputStream stream) throws IOException {
		// 创建文件夹
		File parent = this.file.getParentFile();
		// A bare file name has no parent, in which case no directory is created.
		if (parent != null) {
			if (!parent.exists()) {
				parent.mkdirs();
			}
		}
		// 文件拷贝
		FileOutputStream out = new FileOutputStream(file);
		try {
			JDataUtils.crossStreams(stream, out);
		} finally {
			// The output stream is closed even when the copy fails, but a partly written file is
			// left behind.
			out.close();
		}
		// 存储之后的文件
		this.data = file;
	}

	/**
	 * 获取保存文件的路径
	 * 
	 * @return
	 */
	public String getFile() {
		// Returns null when no body was written, e.g. for error responses or a null input stream.
		return this.data == null ? null : ((File) this.data).getPath();
	}
}
