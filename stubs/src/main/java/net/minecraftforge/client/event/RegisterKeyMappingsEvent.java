// Stand-in for Forge's RegisterKeyMappingsEvent (plain: the mod binds no keys).
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
}
