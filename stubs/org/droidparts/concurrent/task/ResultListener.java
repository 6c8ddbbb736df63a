// Stand-in: droidparts 2.9.6 names this listener AsyncTaskResultListener; the code uses the later
// name.
package org.droidparts.concurrent.task;

public interface ResultListener<Result> extends AsyncTaskResultListener<Result> {
}
