/*
 * Room entity for the install_remind table holding one row per package name, with a countdown
 * flag, a single-reminder flag and a last reminder time. The package name is the fixed primary
 * key, while the other columns change through setters. Equality, hashing and toString depend only
 * on the package name.
 */
package app.install.remind;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import kotlin.jvm.internal.Intrinsics;

@Entity(
        tableName = "install_remind"
)
public final class InstallRemindRecord {

    @PrimaryKey
    @ColumnInfo(
            name = "pkg"
    )
    public final String packageName;
    @ColumnInfo(
            name = "count_down"
    )
    public boolean countDown;
    @ColumnInfo(
            name = "single_remind"
    )
    public boolean singleRemind;
    /**
     * Stored as a long in column s_last_remind and stays 0 until a caller sets it.
     */
    @ColumnInfo(
            name = "s_last_remind"
    )
    public long lastRemindTime;

    public final String getPackageName() {
        return this.packageName;
    }

    public final boolean getCountDown() {
        return countDown;
    }

    public final void setCountDown(boolean countDown) {
        this.countDown = countDown;
    }

    public final boolean getSingleRemind() {
        return singleRemind;
    }

    public final void setSingleRemind(boolean singleRemind) {
        this.singleRemind = singleRemind;
    }

    public final long getLastRemindTime() {
        return lastRemindTime;
    }

    public final void setLastRemindTime(long time) {
        this.lastRemindTime = time;
    }

    public InstallRemindRecord(String packageName) {
        super();
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "InstallRemindRecord(packageName=" + this.packageName + ")";
    }

    @Override
    public int hashCode() {
        return this.packageName != null ? this.packageName.hashCode() : 0;
    }

    @Override
    public boolean equals(Object other) {
        // Two records with the same package name are equal even when their flags or times differ,
        // so a set or map keeps only one of them; a null package name equals only another null one
        // and hashes to 0.
        return this == other || other instanceof InstallRemindRecord && Intrinsics.areEqual(this.packageName, ((InstallRemindRecord) other).packageName);
    }
}
