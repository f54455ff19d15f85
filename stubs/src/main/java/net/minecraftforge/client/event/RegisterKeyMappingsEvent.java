// Stand-in for Forge's RegisterKeyMappingsEvent (plain: the mod binds no keys).
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
}
