/*
 * Finishes post-setup with index -1, where IndexedPostMainTask passes a page index.
 */
package com.htc.android.htcsetupwizard;

class PostMainTask
    implements Runnable
{
  final PostMainActivity activity;

  PostMainTask(PostMainActivity activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    this.activity.doPostSetupAndFinish(-1);
  }
}
