/*
 * Pairs a type's display name and level with two booleans that MeetingTypeAdapter reads to colour
 * each cell. Both booleans default to false, so a bean that is never set draws unselected and
 * greyed.
 */
package pub.benxian.app.bean;

import pub.benxian.app.base.bean.BaseBean;

/**
 * One cell of the date-type grid; hasPower means the user may choose this type.
 */
public class MeetingBean extends BaseBean {

    /**
     * Setting this does not redraw; the grid's adapter has to be notified.
     */
    private boolean select;
    private String name;
    private String level;
    private boolean hasPower;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public boolean isHasPower() {
        return hasPower;
    }

    public void setHasPower(boolean hasPower) {
        this.hasPower = hasPower;
    }
}
