/*
 * Runs a small fixed principal-component style example with the Jama library and prints each
 * stage. The constructor computes the mean co-products and column sums of the 3 by 3 sample and
 * hands them to getCovarianceMatrix. It then decomposes that covariance matrix into eigenvalues
 * and eigenvectors and multiplies the data by the eigenvector matrix. printArray and printMatrix
 * write each intermediate table as tab-separated rows.
 */
package hk.calvonor.csis.biosphere.test;

import Jama.EigenvalueDecomposition;
import Jama.Matrix;

/**
 * 
 * 
 * This class shows sample data and how to calculate the eigenvectors of the covariance matrix
 * by transforming the data if required
 */
public class EigenVectorTest
{
    /**
     * Every row is a multiple of 1, 2, 3, so the columns are proportional and the covariance
     * matrix has rank one. It equals two thirds times the outer product of (1, 2, 3) with itself,
     * which gives one eigenvalue near 28/3 and two near zero.
     */
    private double[][] data = new double[][] {
            new double[] { 1.0, 2.0, 3.0 },
            new double[] { 2.0, 4.0, 6.0 },
            new double[] { 3.0, 6.0, 9.0 }
    };
    
    /**
     * Must be declared after data, since field initializers run in textual order and this one
     * reads the first row.
     */
    private int attrCount = data[ 0 ].length;
    
    public static void main( String[] args )
    {
        new EigenVectorTest();
    }
    
    public EigenVectorTest()
    {
        System.out.println( "Data:" );
        printArray( data );
        
        // --- compute the mean co products of the data
        double[][] meanCoProds = new double[ attrCount ][];
        for ( int i = 0; i < attrCount; i++ )
            meanCoProds[ i ] = new double[ attrCount ];
        
        for ( int i = 0; i < attrCount; i++ )
        {
            for ( int j = 0; j < attrCount; j++ )
            {
                meanCoProds[ i ][ j ] = 0;
                // Only the upper triangle is summed and averaged. For example, entry [0][1] =
                // ( 1*2 + 2*4 + 3*6 ) / 3 = 28 / 3.
                if ( i <= j )
                {
                    for ( int k = 0; k < data.length; k++ )
                        meanCoProds[ i ][ j ] += ( data[ k ][ i ] * data[ k ][ j ] );
                    meanCoProds[ i ][ j ] /= data.length;
                }
                else
                    meanCoProds[ i ][ j ] = meanCoProds[ j ][ i ];
            }
        }
        
        System.out.println( "Mean co products:" );
        printArray( meanCoProds );
        
        // compute the sums and counts of the data
        double[] sums = new double[ attrCount ];
        // Each column gets the full row count because every row fills every column;
        // getCovarianceMatrix divides each sum by this count.
        int[] counts = new int[ attrCount ];
        for ( int i = 0; i < attrCount; i++ )
        {
            sums[ i ] = 0;
            for ( int j = 0; j < data.length; j++ )
                sums[ i ] += data[ j ][ i ];
            
            counts[ i ] = data.length;
        }
        
        Matrix covarianceMatrix = getCovarianceMatrix( meanCoProds, sums, counts );
        System.out.println( "Covariance matrix:" );
        printMatrix( covarianceMatrix );
        
        // get the eigenvalues
        EigenvalueDecomposition ed = new EigenvalueDecomposition( covarianceMatrix );
        double[] realEigv = ed.getRealEigenvalues();
        double[] imagEigv = ed.getImagEigenvalues();
        
        System.out.println( "Eigenvalues:" );
        for ( int i = 0; i < realEigv.length; i++ )
            System.out.println( realEigv[ i ] + "+" + imagEigv[ i ] + "i" );
        System.out.println();
        
        // get the transformed data
        Matrix eigenVectors = ed.getV();
        System.out.println( "Eigenvectors:" );
        printMatrix( eigenVectors );
        
        double[][] transformedData = new double[ data.length ][];
        for ( int i = 0; i < data.length; i++ )
            transformedData[ i ] = new double[ data[ 0 ].length ];
        // Each transformed value is the dot product of a data row with one eigenvector column, so
        // transformedData equals data times V, using the uncentred data. Row widths come from
        // data[0].length, which matches V's column count because V is attrCount by attrCount.
        for ( int i = 0; i < eigenVectors.getColumnDimension(); i++ )
            for ( int k = 0; k < data.length; k++ )
            {
                transformedData[ k ][ i ] = 0;
                for ( int j = 0; j < eigenVectors.getRowDimension(); j++ )
                    transformedData[ k ][ i ] += ( data[ k ][ j ] * eigenVectors.get( j, i ) );
            }

        System.out.println( "Transformed points:" );
        printArray( transformedData );        
        System.out.println();
    }
    
    /**
     * The "means" argument receives column sums and is divided by counts here. For column 0 that
     * is 6 / 3 = 2, so result[0][0] = 14/3 - 2*2, about 0.67.
     */
    private Matrix getCovarianceMatrix( double[][] meanCoProds, double[] means, int[] counts )
    {
        // compute covariance matrix and push to Matrix object
        double[][] result = new double[ attrCount ][];
        for ( int i = 0; i < attrCount; i++ )
            result[ i ] = new double[ attrCount ];
        
        for ( int i = 0; i < attrCount; i++ )
            for ( int j = 0; j < attrCount; j++ )
                if ( i <= j )
                {
                    // The zero-count guard gives a column with no values a mean of 0, so its
                    // entries fall back to the plain mean co-product.
                    double X_Xbar_col_i =  ( counts[ i ] == 0 ) ? 0 : ( means[ i ] / counts[ i ] );
                    double X_Xbar_col_j =  ( counts[ j ] == 0 ) ? 0 : ( means[ j ] / counts[ j ] );
                
                    // Mean co-product minus the product of the column means; for [0][1] this is
                    // 28/3 - 2*4 = 4/3.
                    result[ i ][ j ] = meanCoProds[ i ][ j ] - X_Xbar_col_i * X_Xbar_col_j;
                }
                else
                    result[ i ][ j ] = result [ j ][ i ];
    
        return new Matrix( result, attrCount, attrCount );
    }
    
    private void printArray( double[][] a )
    {
        for ( int i = 0; i < a.length; i++ )
        {
            for ( int j = 0; j < a[ i ].length; j++ )
                System.out.print( a[ i ][ j ] + ( ( j == a[ i ].length - 1 ) ? "" : "\t" ) );
            System.out.println();
        }
    }
    
    private void printMatrix( Matrix m )
    {
        for ( int i = 0; i < m.getRowDimension(); i++ )
        {
            for ( int j = 0; j < m.getColumnDimension(); j++ )
                System.out.print( m.get( i, j ) + ( ( j == m.getColumnDimension() - 1 ) ? "" : "\t" ) );
            System.out.println();
        }
    }
}
