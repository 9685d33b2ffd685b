/*
 * Empty base class with no fields or methods; MeetingTypeBean extends it.
 */
package pub.benxian.app.base.bean;

public class BaseBean {
}
