package unnamed;

/**
 * The slot a skill sits in; its id goes with each use of the skill.
 */
final class SkillSlot {
    int id;
}
