package net.mivorio.dev446828.app530265;

/**
 * The group an ItemInfo belongs to; an ItemInfo only holds it as its owner.
 */
final class ItemGroup
{
}
