package unnamed;

/**
 * A player on the map; GameMidlet.player is the local one. currencies holds money, an unused
 * slot and the alt currency.
 */
public class PlayerCharacter extends TargetInfo {
    public byte status;
    public int[] currencies = new int[3];
    public int experience;

    public PlayerCharacter() {
        this.height = 16;
    }

    public void setMoney(int money) {
        this.currencies[0] = money;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }
}
