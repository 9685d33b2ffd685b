package pub.benxian.core.event;

/**
 * The nearby filter: gender and the search radius (progress).
 */
public class ScreenEvent {

    private String gender;
    private int progress;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
