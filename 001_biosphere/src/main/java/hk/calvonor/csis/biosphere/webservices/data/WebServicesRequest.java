/*
 * Plain bean for one clustering request: whether to cluster rows, columns or both, a parameter
 * array for each side, an algorithm name and a client email, plus the data itself. The data can
 * come as raw bytes with a recorded original size and a zipped flag, or as a URL string; no setter
 * checks values or ties fields together.
 */
package hk.calvonor.csis.biosphere.webservices.data;

public class WebServicesRequest {
    private boolean clusterRows;
    private boolean clusterColumns;
    private String[] rowAlgorithmParameters;
    private String[] columnAlgorithmParameters;
    private String algorithmName;
    private String clientEmail;

    /**
     * Nothing here compresses, inflates or checks the bytes; fileContentZipped and
     * originalFileSize are only recorded beside fileContent for whoever reads them.
     */
    private byte[] fileContent;
    private int originalFileSize;
    private boolean fileContentZipped;

    private String dataFileURL;


    public boolean isClusterRows() {
        return clusterRows;
    }

    public void setClusterRows(boolean clusterRows) {
        this.clusterRows = clusterRows;
    }

    public boolean isClusterColumns() {
        return clusterColumns;
    }

    public void setClusterColumns(boolean clusterColumns) {
        this.clusterColumns = clusterColumns;
    }

    public String[] getRowAlgorithmParameters() {
        return rowAlgorithmParameters;
    }

    /**
     * The argument array is stored as given, not copied, so the caller's array and this field stay
     * the same object.
     */
    public void setRowAlgorithmParameters(String[] rowCommandLineArgs) {
        this.rowAlgorithmParameters = rowCommandLineArgs;
    }

    public String[] getColumnAlgorithmParameters() {
        return columnAlgorithmParameters;
    }

    public void setColumnAlgorithmParameters(String[] columnCommandLineArgs) {
        this.columnAlgorithmParameters = columnCommandLineArgs;
    }

    public String getAlgorithmName() {
        return algorithmName;
    }

    public void setAlgorithmName(String algorithmName) {
        this.algorithmName = algorithmName;
    }

    public String getClientEmail() {
        return clientEmail;
    }

    public void setClientEmail(String clientEmail) {
        this.clientEmail = clientEmail;
    }

    public byte[] getFileContent() {
        return fileContent;
    }

    public void setFileContent(byte[] fileContent) {
        this.fileContent = fileContent;
    }

    public int getOriginalFileSize() {
        return originalFileSize;
    }

    public void setOriginalFileSize(int originalFileSize) {
        this.originalFileSize = originalFileSize;
    }

    public boolean isFileContentZipped() {
        return fileContentZipped;
    }

    public void setFileContentZipped(boolean fileContentZipped) {
        this.fileContentZipped = fileContentZipped;
    }

    public String getDataFileURL() {
        return dataFileURL;
    }

    public void setDataFileURL(String dataFileURL) {
        this.dataFileURL = dataFileURL;
    }
}
