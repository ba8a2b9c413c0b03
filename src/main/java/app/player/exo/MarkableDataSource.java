package app.player.exo;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * A data source that can tell whether what it reads is marked (an encrypted file with an index).
 */
public interface MarkableDataSource extends DataSource {

    boolean isMarked();
}
