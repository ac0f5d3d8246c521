/*
 * Client-only entry point that builds a ConstructionBeeStatusScreen for a given item stack and
 * passes it to the client Minecraft instance; the private constructor keeps the class from being
 * instantiated.
 */
package com.valvoza.beeworkforce.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * クライアント専用の `ConstructionBeeStatusScreen` を開くためのラッパー。
 */
@OnlyIn(Dist.CLIENT)
public final class ClientHooks {
    private ClientHooks() {
    }

    public static void openConstructionBeeStatusScreen(ItemStack stack) {
        Minecraft.m_91087_().m_91152_(new ConstructionBeeStatusScreen(stack));
    }
}
