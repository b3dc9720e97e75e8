// Stand-in for androidx.work.multiprocess.RemoteWorkerService (work-multiprocess is not served by
// our registries): the code only names this class to address the worker's process; it binds nothing.
package androidx.work.multiprocess;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class RemoteWorkerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
