// Stand-in for an activity's own result registry under a shrunk name, which no registry here
// serves.
package androidx.activity;

import androidx.activity.result.ActivityResultRegistry;

public final class l_2 extends ActivityResultRegistry {}
