package download;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * One file download, resumed from startOffset: the response callback writes the body into output
 * and completes the task once the file holds contentLength bytes.
 */
public class DownloadTask {
  /** Told of the download's progress: IGP before a chunk is written, pr as bytes arrive. */
  public interface ProgressListener {
    void IGP();

    void pr();
  }

  public final File file;
  public final long startOffset;
  public final RandomAccessFile output;
  public final Object lock = new Object();
  public final ProgressListener progressListener;
  public volatile boolean success;
  public volatile long contentLength;
  public volatile boolean completed;

  public DownloadTask(File file, long startOffset, ProgressListener progressListener) throws IOException {
    this.file = file;
    this.startOffset = startOffset;
    this.progressListener = progressListener;
    // Mode "rw" creates the file if it is missing and keeps existing bytes, so writing can resume
    // at startOffset.
    this.output = new RandomAccessFile(file, "rw");
  }

  /** Marks the task completed and closes its file. */
  public static void complete(DownloadTask task) throws IOException {
    synchronized (task.lock) {
      task.output.close();
    }
    // Set only after the file is closed, and volatile, so a thread that sees completed true also
    // sees the file closed.
    task.completed = true;
  }
}
