/*
 * Finds the next blueprint block entry that matches a caller's predicate, walking a project's
 * sections in a fixed linear order and stopping when either a section-read budget or an entry-scan
 * budget runs out. A work cursor (a section key plus an entry index) records where scanning should
 * resume, so a caller passes the returned nextCursor into the next findNextEntry call to spread a
 * long scan over many calls. SectionGrid turns the index's dimensions into section counts and maps
 * between section keys and linear positions. Sections come from a SectionReader, which the Path
 * overload backs with BlueprintProjectStore, and each call yields a SearchResult that is found,
 * paused or exhausted.
 */
package com.valvoza.beeworkforce.item;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

public final class BlueprintProjectWorkSearch {
    private BlueprintProjectWorkSearch() {
    }

    /**
     * Convenience entry point that reads sections from disk under projectDirectory; all budget and
     * cursor behavior lives in the reader-based overload.
     */
    public static SearchResult findNextEntry(
            Path projectDirectory,
            BlueprintProjectIndex index,
            BlueprintProjectWorkCursor cursor,
            int maxSectionsToRead,
            int maxEntriesToScan,
            EntryPredicate predicate
    ) throws IOException {
        if (projectDirectory == null) {
            throw new IllegalArgumentException("Project directory is required");
        }
        return findNextEntry(
                index,
                cursor,
                maxSectionsToRead,
                maxEntriesToScan,
                sectionKey -> BlueprintProjectStore.readSection(projectDirectory, sectionKey),
                predicate
        );
    }

    /**
     * Budgets are checked before each section read and before each entry test, so a paused
     * result's cursor points at the first section or entry not yet consumed, and the next call
     * resumes there without skipping anything.
     */
    public static SearchResult findNextEntry(
            BlueprintProjectIndex index,
            BlueprintProjectWorkCursor cursor,
            int maxSectionsToRead,
            int maxEntriesToScan,
            SectionReader sectionReader,
            EntryPredicate predicate
    ) throws IOException {
        if (sectionReader == null) {
            throw new IllegalArgumentException("Section reader is required");
        }
        if (predicate == null) {
            throw new IllegalArgumentException("Entry predicate is required");
        }

        // A null cursor starts at the first section.
        BlueprintProjectWorkCursor safeCursor = cursor == null ? BlueprintProjectWorkCursor.start() : cursor;
        Optional<SectionGrid> grid = SectionGrid.from(index);
        // A null index or any non-positive size gives no grid, so there is nothing to scan and the
        // result is exhausted with zero counts.
        if (grid.isEmpty()) {
            return SearchResult.exhausted(safeCursor);
        }

        int sectionBudget = Math.max(0, maxSectionsToRead);
        int entryBudget = Math.max(0, maxEntriesToScan);
        // Negative budgets are clamped to 0, and a zero budget pauses at once with the cursor
        // unchanged instead of reporting exhaustion.
        if (sectionBudget <= 0 || entryBudget <= 0) {
            return SearchResult.paused(safeCursor, 0, 0);
        }

        SectionGrid sectionGrid = grid.get();
        long startSectionIndex = sectionGrid.linearIndex(safeCursor.sectionKey());
        // A cursor whose section lies outside this grid, for example from a project of a different
        // size, ends the search rather than restarting it.
        if (startSectionIndex < 0 || startSectionIndex >= sectionGrid.totalSections()) {
            return SearchResult.exhausted(safeCursor);
        }

        int sectionsRead = 0;
        int entriesScanned = 0;
        // The cursor's entry offset applies only to the first section; the loop's update clause
        // resets it to 0 for every later section.
        int startEntryIndex = safeCursor.entryIndex();

        for (long sectionIndex = startSectionIndex; sectionIndex < sectionGrid.totalSections(); sectionIndex++, startEntryIndex = 0) {
            // Pausing here keeps startEntryIndex, so a pause before any section is read returns
            // the original cursor.
            if (sectionsRead >= sectionBudget) {
                return SearchResult.paused(
                        new BlueprintProjectWorkCursor(sectionGrid.keyAt(sectionIndex), startEntryIndex),
                        sectionsRead,
                        entriesScanned
                );
            }

            BlueprintProjectSectionKey key = sectionGrid.keyAt(sectionIndex);
            // A section counts against the budget even when the reader finds nothing for it; an
            // empty result just skips the section.
            sectionsRead++;
            Optional<BlueprintProjectSectionData> sectionOptional = sectionReader.readSection(key);
            if (sectionOptional.isEmpty()) {
                continue;
            }

            BlueprintProjectSectionData section = sectionOptional.get();
            List<BlueprintItemData.BlockEntry> entries = section.entries();
            // Clamping stops a cursor offset past the end of the list from failing; such a section
            // is scanned with no entries.
            int firstEntryIndex = Math.min(startEntryIndex, entries.size());
            for (int entryIndex = firstEntryIndex; entryIndex < entries.size(); entryIndex++) {
                // The cursor points at this unscanned entry, so the next call tests it first.
                if (entriesScanned >= entryBudget) {
                    return SearchResult.paused(
                            new BlueprintProjectWorkCursor(key, entryIndex),
                            sectionsRead,
                            entriesScanned
                    );
                }

                BlueprintItemData.BlockEntry entry = entries.get(entryIndex);
                // Null entries and entries the predicate rejects still use up the entry budget.
                entriesScanned++;
                if (entry == null || !predicate.test(section, entryIndex, entry)) {
                    continue;
                }

                // The returned cursor is just past the match, so repeating the call with it does
                // not return the same entry again.
                return SearchResult.found(
                        new Candidate(key, entryIndex, section, entry),
                        nextCursorAfter(sectionGrid, sectionIndex, entryIndex + 1, entries.size()),
                        sectionsRead,
                        entriesScanned
                );
            }
        }

        // Every section through the last has been scanned; startEntryIndex is 0 here because the
        // update clause ran after the final section.
        return SearchResult.exhausted(
                new BlueprintProjectWorkCursor(sectionGrid.keyAt(sectionGrid.totalSections() - 1), startEntryIndex),
                sectionsRead,
                entriesScanned
        );
    }

    /**
     * Moves past a found entry: to the next entry in the same section, otherwise to entry 0 of the
     * next section. After the last entry of the last section it keeps that section with an index
     * equal to the entry count, e.g. 5 for five entries, so the next call clamps to 5, scans
     * nothing there and returns exhausted.
     */
    private static BlueprintProjectWorkCursor nextCursorAfter(
            SectionGrid grid,
            long sectionIndex,
            int nextEntryIndex,
            int entryCount
    ) {
        if (nextEntryIndex < entryCount) {
            return new BlueprintProjectWorkCursor(grid.keyAt(sectionIndex), nextEntryIndex);
        }

        long nextSectionIndex = sectionIndex + 1;
        if (nextSectionIndex >= grid.totalSections()) {
            return new BlueprintProjectWorkCursor(grid.keyAt(sectionIndex), nextEntryIndex);
        }
        return new BlueprintProjectWorkCursor(grid.keyAt(nextSectionIndex), 0);
    }

    /**
     * Rounds up for positive inputs: ceilDiv(40, 16) is (40 + 15) / 16 = 3.
     */
    private static int ceilDiv(int value, int divisor) {
        return (value + divisor - 1) / divisor;
    }

    /**
     * Decides whether an entry is the one wanted; it also receives the containing section and the
     * entry's index within it.
     */
    @FunctionalInterface
    public interface EntryPredicate {
        boolean test(BlueprintProjectSectionData section, int entryIndex, BlueprintItemData.BlockEntry entry);
    }

    /**
     * An empty result means the section has no data; the search skips it while still counting it
     * as read.
     */
    @FunctionalInterface
    public interface SectionReader {
        Optional<BlueprintProjectSectionData> readSection(BlueprintProjectSectionKey sectionKey) throws IOException;
    }

    /**
     * A matched entry together with its section. The project methods add the section origin to the
     * entry's local offset, e.g. originX 16 and x 3 give 19.
     */
    public record Candidate(
            BlueprintProjectSectionKey sectionKey,
            int entryIndex,
            BlueprintProjectSectionData section,
            BlueprintItemData.BlockEntry entry
    ) {
        public int projectX() {
            return section.originX() + entry.x();
        }

        public int projectY() {
            return section.originY() + entry.y();
        }

        public int projectZ() {
            return section.originZ() + entry.z();
        }
    }

    /**
     * A present candidate means found; otherwise exhausted true means nothing is left from
     * nextCursor onward, and exhausted false means a budget ran out and the caller should call
     * again with nextCursor.
     */
    public record SearchResult(
            Optional<Candidate> candidate,
            BlueprintProjectWorkCursor nextCursor,
            int sectionsRead,
            int entriesScanned,
            boolean exhausted
    ) {
        /**
         * Normalizes inputs so candidate and nextCursor are never null and the counts are never
         * negative.
         */
        public SearchResult {
            candidate = candidate == null ? Optional.empty() : candidate;
            nextCursor = nextCursor == null ? BlueprintProjectWorkCursor.start() : nextCursor;
            sectionsRead = Math.max(0, sectionsRead);
            entriesScanned = Math.max(0, entriesScanned);
        }

        public boolean hasCandidate() {
            return candidate.isPresent();
        }

        private static SearchResult found(Candidate candidate, BlueprintProjectWorkCursor nextCursor, int sectionsRead, int entriesScanned) {
            return new SearchResult(Optional.of(candidate), nextCursor, sectionsRead, entriesScanned, false);
        }

        private static SearchResult paused(BlueprintProjectWorkCursor nextCursor, int sectionsRead, int entriesScanned) {
            return new SearchResult(Optional.empty(), nextCursor, sectionsRead, entriesScanned, false);
        }

        private static SearchResult exhausted(BlueprintProjectWorkCursor nextCursor) {
            return exhausted(nextCursor, 0, 0);
        }

        private static SearchResult exhausted(BlueprintProjectWorkCursor nextCursor, int sectionsRead, int entriesScanned) {
            return new SearchResult(Optional.empty(), nextCursor, sectionsRead, entriesScanned, true);
        }
    }

    /**
     * Number of sections along each axis of a project.
     */
    private record SectionGrid(int countX, int countY, int countZ) {
        private static Optional<SectionGrid> from(BlueprintProjectIndex index) {
            // Rejecting non-positive sizes keeps ceilDiv and the modulo arithmetic in keyAt away
            // from zero divisors, since every count is then at least 1.
            if (index == null
                    || index.sizeX() <= 0
                    || index.sizeY() <= 0
                    || index.sizeZ() <= 0
                    || index.sectionSizeX() <= 0
                    || index.sectionSizeY() <= 0
                    || index.sectionSizeZ() <= 0) {
                return Optional.empty();
            }

            // Each count rounds up so a partial section at the far edge is included, e.g. size 40
            // with section size 16 gives 3.
            return Optional.of(new SectionGrid(
                    ceilDiv(index.sizeX(), index.sectionSizeX()),
                    ceilDiv(index.sizeY(), index.sectionSizeY()),
                    ceilDiv(index.sizeZ(), index.sectionSizeZ())
            ));
        }

        private long totalSections() {
            // Widening to long before multiplying keeps large grids from overflowing int.
            return (long) countX * countY * countZ;
        }

        // Sections are ordered by Y, then Z, then X.
        private long linearIndex(BlueprintProjectSectionKey key) {
            // Returns -1 for a null key or a coordinate at or past its count. With counts X 3 and
            // Z 4, key x 1, y 1, z 2 gives ((1 * 4 + 2) * 3) + 1 = 19.
            if (key == null
                    || key.sectionX() >= countX
                    || key.sectionY() >= countY
                    || key.sectionZ() >= countZ) {
                return -1L;
            }

            return (((long) key.sectionY() * countZ + key.sectionZ()) * countX) + key.sectionX();
        }

        private BlueprintProjectSectionKey keyAt(long linearIndex) {
            // Inverse of linearIndex, with the index first clamped into the grid. Tracing 19 with
            // counts X 3 and Z 4: x = 19 % 3 = 1, the rest is 6, giving z = 6 % 4 = 2 and y = 6 /
            // 4 = 1.
            long clamped = Math.max(0L, Math.min(linearIndex, totalSections() - 1));
            int sectionX = (int) (clamped % countX);
            long zAndY = clamped / countX;
            int sectionZ = (int) (zAndY % countZ);
            int sectionY = (int) (zAndY / countZ);
            return new BlueprintProjectSectionKey(sectionX, sectionY, sectionZ);
        }
    }
}
