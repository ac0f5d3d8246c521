/*
 * Decides whether a bee may place a blueprint block at a position, and whether a blueprint target
 * already matches the world. Blueprint states are read from the reservation block entity and
 * rotated to its build facing before use. Doors and beds are treated as two-cell pairs keyed on
 * the lower half or foot, so checks, placement and skipped-target marks cover both cells together.
 * Occupied cells are never placed over: unremovable blocks are recorded as skipped targets on the
 * reservation, and satisfied or placeable targets clear those marks.
 */
package com.valvoza.beeworkforce.logic;

import com.valvoza.beeworkforce.blockentity.BeeConstructionBlockEntity;
import com.valvoza.beeworkforce.construction.ConstructionSiteGeometry;
import com.valvoza.beeworkforce.item.BlueprintBlockStateCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
final class ConstructionBlockOperations {

	private ConstructionBlockOperations() {
	}

	/**
	 * Returns true only when the target cell, and the partner cell for a door or bed, holds air
	 * and the target state can survive at the position. The satisfied check runs before the
	 * occupancy check, so a target that already matches has its skip marks cleared instead of
	 * being treated as an obstacle.
	 */
	static boolean preparePlacementTarget(
			ServerLevel level,
			BeeConstructionBlockEntity reservation,
			BlockPos targetPos,
			BlockState targetState
	) {
		// Door upper halves and bed heads are never placed on their own; they are handled through
		// their lower half or foot.
		if (targetState == null || isDoorUpperHalf(targetState) || isBedHeadPart(targetState)) {
			return false;
		}

		if (!BlueprintBlockStateCodec.isSupportedBlueprintState(targetState)) {
			return false;
		}

		if (isBlueprintTargetSatisfied(level, reservation, targetPos, targetState)) {
			clearSkippedTargets(reservation, logicalWorkReservationTargets(reservation, targetPos, targetState));
			return false;
		}

		BlockState currentState = level.m_8055_(targetPos);

		// An occupied cell is never placed this call. A removable block gets no skip mark, while
		// an unremovable one is marked skipped so it can be reported.
		if (!currentState.m_60795_()) {
			if (!canRemoveForConstruction(level, targetPos, currentState)) {
				reservation.addSkippedTarget(targetPos);
			}

			return false;
		}

		// A lower door half needs a matching upper half in the blueprint one block above, and that
		// cell must be air as well.
		if (isDoorLowerHalf(targetState)) {
			BlockState upperTarget = findDoorUpperTargetState(reservation, targetPos, targetState);

			if (upperTarget == null) {
				return false;
			}

			BlockPos upperPos = targetPos.m_7494_();
			BlockState currentUpperState = level.m_8055_(upperPos);

			if (!currentUpperState.m_60795_()) {
				if (!canRemoveForConstruction(level, upperPos, currentUpperState)) {
					reservation.addSkippedTarget(upperPos);
				}

				return false;
			}

			// Skip marks on both cells are cleared only after both have been checked.
			reservation.clearSkippedTarget(targetPos);
			reservation.clearSkippedTarget(upperPos);

			// Survival is checked only at the lower position.
			return targetState.m_60710_(level, targetPos);
		}

		// A bed foot works the same way, with the head cell one step along the foot's facing.
		if (isBedFootPart(targetState)) {
			BlockState headTarget = findBedHeadTargetState(reservation, targetPos, targetState);

			if (headTarget == null) {
				return false;
			}

			BlockPos headPos = bedHeadPos(targetPos, targetState);
			BlockState currentHeadState = level.m_8055_(headPos);

			if (!currentHeadState.m_60795_()) {
				if (!canRemoveForConstruction(level, headPos, currentHeadState)) {
					reservation.addSkippedTarget(headPos);
				}

				return false;
			}

			reservation.clearSkippedTarget(targetPos);
			reservation.clearSkippedTarget(headPos);

			return targetState.m_60710_(level, targetPos);
		}

		reservation.clearSkippedTarget(targetPos);

		return targetState.m_60710_(level, targetPos);
	}

	/**
	 * Returns null when there is no plan or nothing is stored at the position; otherwise it
	 * returns the stored state turned to the build facing.
	 */
	static BlockState findBlueprintTargetState(BeeConstructionBlockEntity reservation, BlockPos targetPos) {
		if (reservation == null || !reservation.hasConstructionPlan()) {
			return null;
		}

		BlockState storedState = reservation.getBlueprintStateAtTarget(targetPos);

		if (storedState == null) {
			return null;
		}

		return rotateBlueprintState(storedState, reservation.getBuildFacing());
	}

	/**
	 * Requires the same block. Doors compare only the half and two other properties, beds only the
	 * part and facing, and fences only one property, and only when both states have it; otherwise
	 * any fence of that block matches. All other blocks need full state equality.
	 */
	private static boolean statesMatchForBlueprint(BlockState expected, BlockState actual) {
		if (expected == null || actual == null) {
			return false;
		}

		if (expected.m_60734_() != actual.m_60734_()) {
			return false;
		}

		if (expected.m_60734_() instanceof DoorBlock) {
			return hasSamePropertyValue(expected, actual, BlockStateProperties.f_61401_)
					&& hasSamePropertyValue(expected, actual, BlockStateProperties.f_61374_)
					&& hasSamePropertyValue(expected, actual, BlockStateProperties.f_61394_);
		}

		if (expected.m_60734_() instanceof BedBlock) {
			return hasSamePropertyValue(expected, actual, BlockStateProperties.f_61391_)
					&& hasSamePropertyValue(expected, actual, BlockStateProperties.f_61374_);
		}

		if (expected.m_60734_() instanceof FenceBlock) {
			if (expected.m_61138_(BlockStateProperties.f_61362_) && actual.m_61138_(BlockStateProperties.f_61362_)) {
				return hasSamePropertyValue(expected, actual, BlockStateProperties.f_61362_);
			}

			return true;
		}

		return expected.equals(actual);
	}

	/**
	 * A property missing from either state counts as a mismatch.
	 */
	private static <T extends Comparable<T>> boolean hasSamePropertyValue(
			BlockState expected,
			BlockState actual,
			Property<T> property
	) {
		return expected.m_61138_(property)
				&& actual.m_61138_(property)
				&& expected.m_61143_(property).equals(actual.m_61143_(property));
	}

	static boolean isDoorLowerHalf(BlockState state) {
		return state != null
				&& state.m_60734_() instanceof DoorBlock
				&& state.m_61138_(BlockStateProperties.f_61401_)
				&& state.m_61143_(BlockStateProperties.f_61401_) == DoubleBlockHalf.LOWER;
	}

	static boolean isDoorUpperHalf(BlockState state) {
		return state != null
				&& state.m_60734_() instanceof DoorBlock
				&& state.m_61138_(BlockStateProperties.f_61401_)
				&& state.m_61143_(BlockStateProperties.f_61401_) == DoubleBlockHalf.UPPER;
	}

	static boolean isBedFootPart(BlockState state) {
		return state != null
				&& state.m_60734_() instanceof BedBlock
				&& state.m_61138_(BlockStateProperties.f_61391_)
				&& state.m_61143_(BlockStateProperties.f_61391_) == BedPart.FOOT;
	}

	static boolean isBedHeadPart(BlockState state) {
		return state != null
				&& state.m_60734_() instanceof BedBlock
				&& state.m_61138_(BlockStateProperties.f_61391_)
				&& state.m_61143_(BlockStateProperties.f_61391_) == BedPart.HEAD;
	}

	/**
	 * Returns the blueprint state one block above only if it is an upper half of the same door
	 * block; otherwise it returns null.
	 */
	static BlockState findDoorUpperTargetState(
			BeeConstructionBlockEntity reservation,
			BlockPos lowerPos,
			BlockState lowerTargetState
	) {
		if (!isDoorLowerHalf(lowerTargetState)) {
			return null;
		}

		BlockState upperTargetState = findBlueprintTargetState(reservation, lowerPos.m_7494_());

		if (!isDoorUpperHalf(upperTargetState)) {
			return null;
		}

		if (upperTargetState.m_60734_() != lowerTargetState.m_60734_()) {
			return null;
		}

		return upperTargetState;
	}

	/**
	 * Returns the blueprint state at the head cell only if it is a head of the same bed block.
	 */
	static BlockState findBedHeadTargetState(
			BeeConstructionBlockEntity reservation,
			BlockPos footPos,
			BlockState footTargetState
	) {
		if (!isBedFootPart(footTargetState)) {
			return null;
		}

		BlockPos headPos = bedHeadPos(footPos, footTargetState);
		BlockState headTargetState = findBlueprintTargetState(reservation, headPos);

		if (!isBedHeadPart(headTargetState)) {
			return null;
		}

		if (headTargetState.m_60734_() != footTargetState.m_60734_()) {
			return null;
		}

		return headTargetState;
	}

	/**
	 * For a complete door or bed pair it returns both cells, lower half or foot first, whichever
	 * half was passed in. Example: an upper door at y=65 gives [y=64, y=65]. An incomplete pair,
	 * or any other block, gives only the given position.
	 */
	static List<BlockPos> logicalWorkReservationTargets(
			BeeConstructionBlockEntity reservation,
			BlockPos targetPos,
			BlockState targetState
	) {
		if (targetState == null || targetPos == null) {
			return List.of();
		}

		if (targetState.m_60734_() instanceof DoorBlock) {
			// When an upper half is passed in, the lower half's state must come from the
			// blueprint, because the passed state describes the upper cell.
			BlockPos lowerPos = isDoorUpperHalf(targetState) ? targetPos.m_7495_() : targetPos;
			BlockState lowerTargetState = isDoorUpperHalf(targetState)
					? findBlueprintTargetState(reservation, lowerPos)
					: targetState;
			BlockState upperTargetState = isDoorLowerHalf(lowerTargetState)
					? findDoorUpperTargetState(reservation, lowerPos, lowerTargetState)
					: null;

			if (upperTargetState != null) {
				return List.of(lowerPos.m_7949_(), lowerPos.m_7494_().m_7949_());
			}
		}

		if (targetState.m_60734_() instanceof BedBlock) {
			BlockPos footPos = bedFootPos(targetPos, targetState);
			BlockState footTargetState = isBedHeadPart(targetState)
					? findBlueprintTargetState(reservation, footPos)
					: targetState;
			BlockState headTargetState = isBedFootPart(footTargetState)
					? findBedHeadTargetState(reservation, footPos, footTargetState)
					: null;

			if (headTargetState != null) {
				return List.of(footPos.m_7949_(), bedHeadPos(footPos, footTargetState).m_7949_());
			}
		}

		return List.of(targetPos.m_7949_());
	}

	/**
	 * A door or bed counts as satisfied only when both cells match the world. A pair whose partner
	 * is missing from the blueprint is never satisfied.
	 */
	static boolean isBlueprintTargetSatisfied(
			ServerLevel level,
			BeeConstructionBlockEntity reservation,
			BlockPos targetPos,
			BlockState targetState
	) {
		if (targetState == null) {
			return false;
		}

		if (targetState.m_60734_() instanceof DoorBlock) {
			BlockPos lowerPos = isDoorUpperHalf(targetState) ? targetPos.m_7495_() : targetPos;
			BlockState lowerTargetState = isDoorUpperHalf(targetState)
					? findBlueprintTargetState(reservation, lowerPos)
					: targetState;
			BlockState upperTargetState = findDoorUpperTargetState(reservation, lowerPos, lowerTargetState);

			if (!isDoorLowerHalf(lowerTargetState) || upperTargetState == null) {
				return false;
			}

			return statesMatchForBlueprint(lowerTargetState, level.m_8055_(lowerPos))
					&& statesMatchForBlueprint(upperTargetState, level.m_8055_(lowerPos.m_7494_()));
		}

		if (targetState.m_60734_() instanceof BedBlock) {
			BlockPos footPos = bedFootPos(targetPos, targetState);
			BlockState footTargetState = isBedHeadPart(targetState)
					? findBlueprintTargetState(reservation, footPos)
					: targetState;
			BlockState headTargetState = findBedHeadTargetState(reservation, footPos, footTargetState);

			if (!isBedFootPart(footTargetState) || headTargetState == null) {
				return false;
			}

			return statesMatchForBlueprint(footTargetState, level.m_8055_(footPos))
					&& statesMatchForBlueprint(headTargetState, level.m_8055_(bedHeadPos(footPos, footTargetState)));
		}

		return statesMatchForBlueprint(targetState, level.m_8055_(targetPos));
	}

	/**
	 * Blueprint states are taken as facing east. East is left unchanged, south turns 90°
	 * clockwise, west 180°, and north 90° counterclockwise. Any other normalized direction leaves
	 * the state unrotated.
	 */
	static BlockState rotateBlueprintState(BlockState sourceState, Direction buildFacing) {
		if (sourceState == null) {
			return null;
		}

		return switch (ConstructionSiteGeometry.normalizeHorizontalDirection(buildFacing)) {
			case EAST -> sourceState;
			case SOUTH -> sourceState.m_60717_(Rotation.CLOCKWISE_90);
			case WEST -> sourceState.m_60717_(Rotation.CLOCKWISE_180);
			case NORTH -> sourceState.m_60717_(Rotation.COUNTERCLOCKWISE_90);
			default -> sourceState;
		};
	}

	/**
	 * Air is not removable, and a negative destroy speed marks the block as unbreakable. Otherwise
	 * the result depends on the block entity at the position.
	 */
	static boolean canRemoveForConstruction(ServerLevel level, BlockPos pos, BlockState state) {
		if (state.m_60795_()) {
			return false;
		}

		float destroySpeed = state.m_60800_(level, pos);

		if (destroySpeed < 0.0F) {
			return false;
		}

		return canRemoveBlockEntityForConstruction(state, level.m_7702_(pos));
	}

	/**
	 * A cell with no block entity is removable, and so is any shulker box. Any other block entity
	 * qualifies only if it is a Container and the block is registered under the "minecraft"
	 * namespace.
	 */
	static boolean canRemoveBlockEntityForConstruction(BlockState state, BlockEntity blockEntity) {
		if (blockEntity == null) {
			return true;
		}

		if (state.m_60734_() instanceof ShulkerBoxBlock) {
			return true;
		}

		return blockEntity instanceof Container && isVanillaBlock(state);
	}

	private static boolean isVanillaBlock(BlockState state) {
		ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());

		return id != null && "minecraft".equals(id.m_135827_());
	}

	/**
	 * The head is one step from the foot in the foot's facing, defaulting to north when the state
	 * has no facing. Example: a foot at (0,64,0) facing south puts the head at (0,64,1).
	 */
	static BlockPos bedHeadPos(BlockPos footPos, BlockState footState) {
		Direction facing = footState.m_61138_(BlockStateProperties.f_61374_)
				? footState.m_61143_(BlockStateProperties.f_61374_)
				: Direction.NORTH;

		return footPos.m_121945_(facing);
	}

	/**
	 * This is the inverse of bedHeadPos: a head steps against its facing, so a head at (0,64,1)
	 * facing south gives (0,64,0). A state that is not a head is returned unchanged.
	 */
	static BlockPos bedFootPos(BlockPos targetPos, BlockState targetState) {
		if (!isBedHeadPart(targetState)) {
			return targetPos;
		}

		Direction facing = targetState.m_61138_(BlockStateProperties.f_61374_)
				? targetState.m_61143_(BlockStateProperties.f_61374_)
				: Direction.NORTH;

		return targetPos.m_121945_(facing.m_122424_());
	}

	private static void clearSkippedTargets(BeeConstructionBlockEntity reservation, List<BlockPos> targetPositions) {
		for (BlockPos targetPosition : targetPositions) {
			reservation.clearSkippedTarget(targetPosition);
		}
	}
}
