// Stand-in for Forge's IExtensionPoint: what a mod hands its container by type.
package net.minecraftforge.fml;

public interface IExtensionPoint<T extends Record> {
}
