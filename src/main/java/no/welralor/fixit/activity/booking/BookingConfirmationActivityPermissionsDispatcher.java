/*
 * Guards the confirmation screen's add-to-calendar and update-calendar actions behind the
 * WRITE_CALENDAR permission. Each entry point runs its action at once when the permission is
 * already held. Otherwise it hands the activity a PermissionRequest through
 * showRationaleForCalendar when the platform says a rationale should be shown, or else asks for
 * the permission directly under that action's own request code. The activity must forward its
 * permission results to onRequestPermissionsResult here, where the request code decides which
 * action resumes once the permission is granted.
 */
package no.welralor.fixit.activity.booking;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class BookingConfirmationActivityPermissionsDispatcher {
  /**
   * Codes 3 and 4 tell onRequestPermissionsResult which action to resume; both permission arrays
   * hold the same permission, so the two flows differ only in the callback that follows.
   */
  private static final int REQUEST_ADDTOCALENDAR = 3;

  private static final int REQUEST_UPDATECALENDAR = 4;

  private static final String[] PERMISSION_ADDTOCALENDAR = new String[] {"android.permission.WRITE_CALENDAR"};

  private static final String[] PERMISSION_UPDATECALENDAR = new String[] {"android.permission.WRITE_CALENDAR"};

  private BookingConfirmationActivityPermissionsDispatcher() {
  }

  static void updateCalendarWithPermissionCheck(BookingConfirmationActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_UPDATECALENDAR)) {
      target.updateCalendar();
    } else {
      // When a rationale is due, no request is made here; the request object's proceed issues it
      // later, so the user sees the explanation first.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_UPDATECALENDAR)) {
        target.showRationaleForCalendar(new BookingConfirmationActivityUpdateCalendarPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_UPDATECALENDAR, REQUEST_UPDATECALENDAR);
      }
    }
  }

  static void addToCalendarWithPermissionCheck(BookingConfirmationActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ADDTOCALENDAR)) {
      target.addToCalendar();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ADDTOCALENDAR)) {
        target.showRationaleForCalendar(new BookingConfirmationActivityAddToCalendarPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_ADDTOCALENDAR, REQUEST_ADDTOCALENDAR);
      }
    }
  }

  /**
   * Any other request code falls to the default branch and is ignored, so the activity can pass
   * every result here. After a denial, a false rationale check means the user chose not to be
   * asked again, so showNeverAskForCalendar runs instead of showDeniedForCalendar.
   */
  static void onRequestPermissionsResult(BookingConfirmationActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_ADDTOCALENDAR:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.addToCalendar();
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ADDTOCALENDAR)) {
          target.showNeverAskForCalendar();
        } else {
        target.showDeniedForCalendar();
        }
      }
      break;
      case REQUEST_UPDATECALENDAR:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.updateCalendar();
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_UPDATECALENDAR)) {
          target.showNeverAskForCalendar();
        } else {
        target.showDeniedForCalendar();
        }
      }
      break;
      default:
      break;
    }
  }

  /**
   * Passed to showRationaleForCalendar for the add flow: proceed issues the permission request
   * with code 3, and cancel reports a plain denial.
   */
  private static final class BookingConfirmationActivityAddToCalendarPermissionRequest implements PermissionRequest {
    private final WeakReference<BookingConfirmationActivity> weakTarget;

    private BookingConfirmationActivityAddToCalendarPermissionRequest(BookingConfirmationActivity target) {
      // Held weakly so a pending rationale does not keep the activity alive; once it has been
      // collected, proceed and cancel return without doing anything.
      this.weakTarget = new WeakReference<BookingConfirmationActivity>(target);
    }

    @Override
    public void proceed() {
      BookingConfirmationActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_ADDTOCALENDAR, REQUEST_ADDTOCALENDAR);
    }

    @Override
    public void cancel() {
      BookingConfirmationActivity target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForCalendar();
    }
  }

  /**
   * The update flow's counterpart, identical except that proceed requests under code 4, so a grant
   * resumes updateCalendar.
   */
  private static final class BookingConfirmationActivityUpdateCalendarPermissionRequest implements PermissionRequest {
    private final WeakReference<BookingConfirmationActivity> weakTarget;

    private BookingConfirmationActivityUpdateCalendarPermissionRequest(BookingConfirmationActivity target) {
      this.weakTarget = new WeakReference<BookingConfirmationActivity>(target);
    }

    @Override
    public void proceed() {
      BookingConfirmationActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_UPDATECALENDAR, REQUEST_UPDATECALENDAR);
    }

    @Override
    public void cancel() {
      BookingConfirmationActivity target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForCalendar();
    }
  }
}
