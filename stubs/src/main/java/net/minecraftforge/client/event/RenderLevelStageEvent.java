// Stand-in for Forge's RenderLevelStageEvent: a stage of the level's frame was drawn.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class RenderLevelStageEvent extends Event {
    public enum Stage {
        AFTER_ENTITIES,
        AFTER_LEVEL
    }

    private final Stage stage;

    public RenderLevelStageEvent(Stage stage) {
        this.stage = stage;
    }

    public Stage getStage() {
        return stage;
    }
}
