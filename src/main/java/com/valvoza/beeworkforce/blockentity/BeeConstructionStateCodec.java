/*
 * Combines the block's parts into one NBT tag, both for world saves and for client update packets.
 * A persistent save covers the plan, inventory and progress snapshot. Reservations and the chunk
 * lease are not saved, so loading clears or resets them. A client tag carries the sync summary and
 * the progress snapshot.
 */
package com.valvoza.beeworkforce.blockentity;

import net.minecraft.nbt.CompoundTag;

final class BeeConstructionStateCodec {
    private final ConstructionPlanState planState;
    private final BeeConstructionClientSyncState clientSyncState;
    private final ConstructionReservationBook reservationBook;
    private final ConstructionProgressSnapshot progressSnapshot;
    private final BeeConstructionInventory inventory;
    private final ConstructionChunkLease chunkLease;

    BeeConstructionStateCodec(
            ConstructionPlanState planState,
            BeeConstructionClientSyncState clientSyncState,
            ConstructionReservationBook reservationBook,
            ConstructionProgressSnapshot progressSnapshot,
            BeeConstructionInventory inventory,
            ConstructionChunkLease chunkLease
    ) {
        this.planState = planState;
        this.clientSyncState = clientSyncState;
        this.reservationBook = reservationBook;
        this.progressSnapshot = progressSnapshot;
        this.inventory = inventory;
        this.chunkLease = chunkLease;
    }

    /**
     * Reservations are cleared because no saved copy of them exists. The lease is reset last,
     * after the rest of the state has been restored.
     */
    void loadPersistentState(CompoundTag tag) {
        planState.load(tag);
        reservationBook.clear();
        inventory.load(tag);
        progressSnapshot.loadPersistent(tag);
        chunkLease.resetAfterLoad();
    }

    void savePersistentState(CompoundTag tag) {
        planState.save(tag);
        inventory.save(tag);
        progressSnapshot.save(tag);
    }

    /**
     * The snapshot is written with the same save method used for persistence but is read back with
     * loadClient.
     */
    CompoundTag createClientUpdateTag() {
        CompoundTag tag = new CompoundTag();
        clientSyncState.writeToTag(tag, planState);
        progressSnapshot.save(tag);
        return tag;
    }

    void loadClientUpdateTag(CompoundTag tag) {
        clientSyncState.loadFromTag(tag);
        progressSnapshot.loadClient(tag);
    }
}
