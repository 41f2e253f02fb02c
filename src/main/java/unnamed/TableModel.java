package unnamed;

/** A table to show: the column titles and the rows of cells, kept as given. */
public final class TableModel {
    private final String[] header;
    private final Object[][] rows;

    public TableModel(String[] header, Object[][] rows) {
        this.header = header;
        this.rows = rows;
    }

    public String[] getHeader() {
        return header;
    }

    /** rows[r][c]; a cell may be null. */
    public Object[][] getRows() {
        return rows;
    }
}
