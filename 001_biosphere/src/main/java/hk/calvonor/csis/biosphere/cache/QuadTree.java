package hk.calvonor.csis.biosphere.cache;

import hk.calvonor.csis.biosphere.algorithm.HierarchicalClusterMergeInfo;
import hk.calvonor.csis.biosphere.algorithm.HierarchicalClusteringAlgorithm;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.similarityscore.SimilarityScore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *	<b>quad Tree Closest Pair Data Structure</b>
 */
public class
QuadTree
extends ClosestPairCache
{
    /**
	 *	The parameter name for the initial width of the cache.
	 */
	public static final String INIT_WIDTH_NAME =
									"initWidth";
	/**
	 *	The parameter name for the increment to the width of the cache
	 *	when it must be expanded.
	 */
	public static final String WIDTH_INC_NAME =
									"widthIncrement";
	/**
	 *	The parameter name for the load factor to maintain for the cache.
	 *	The value of the load factor must be in the range [0,1].
	 */
	public static final String MIN_LOAD_FACTOR_NAME =
									"minLoadFactor";
	
	/**
	 *	The default initial width.
	 */
	protected static final int DEF_INIT_WIDTH = 10;
	
	/**
	 *	The default increment to the width of the cache.
	 */
	protected static final int DEF_WIDTH_INC = 10;
	
	/**
	 *	The default load factor to maintain for the cache.
	 */
	protected static final float DEF_MIN_LOAD_FACTOR = 0.5f;
	
	/**
	 *	The number of valid clusters in the cache.
	 */
	protected int clusterCount;
	
	/**
	 *	A reference to the list of clusters currently in the cache.
	 *	Not all elements of this list are necessarily in the cache,
	 *	it just has some excess room.  The the clusters and their
	 *	order in this list serve as an index for values in the cache,
	 *	this is true even if the similarity score does not rely on
	 *	the values in the actual Cluster objects.
	 */
	protected Cluster[] clusterList;
	
	/**
	 *	The quad Tree reprsenting the closest pair cache of the clusters.
	 *	<br>
	 *	The quad Tree has a 2D matrix stored in each level.
	 */
	protected ArrayList quadTree;
	
	/**
	 *	The amount to increment the size of the cache by when space
	 *	is needed.
	 */
	protected int widthIncrement;
	
	/**
	 *	The minimum amount of space to maintain in the cache.
	 */
	protected float minLoadFactor;
	
	/**
	 *	Constructor for the quad Tree.
	 *	Uses the default values for the other parameters
	 */
	public
	QuadTree
	(
		List clusters, SimilarityScore simScore, char linkType
	)
	{
		this( clusters, simScore, linkType, null );
	}
	
	/**
	 *	Constructor for the quad Tree, generates the score based on the
	 *	passed algorithm.
	 */
	public
	QuadTree
	(
		List clusters, HierarchicalClusteringAlgorithm algo
	)
	{
		this( clusters, algo, null );
	}
	
	/**
	 *	Constructor for the quad Tree.
	 */
	public
	QuadTree
	(
		List clusters, SimilarityScore simScore,
		char linkType, Map params
	)
	{
		//	1st Init the super class
		super( clusters, simScore, linkType );
		
		//	2nd Init clusterCount and quadTree variable
		clusterCount = 0;
		// clusterCount must be 0 before rebuild runs so that it computes every score fresh. The
		// defaults are set before init so that params only override them.
		clusterList = null;
		quadTree = null;
		widthIncrement = DEF_WIDTH_INC;
		minLoadFactor = DEF_MIN_LOAD_FACTOR;
		
		//	3rd Init the structure
		Cluster[] list = init( clusters, params );

		// init must run first, since it parses params and sizes the slot array. rebuild returns
		// the number of valid pairs at level 0.
		initValidPairCount = rebuild( list,
				clusters != null ? clusters.size() : 0 );
	}
	
	/**
	 *	Constructor for the quad Tree, generates the score based on the
	 *	passed algorithm.
	 */
	public
	QuadTree
	(
		List clusters, HierarchicalClusteringAlgorithm algo, Map params
	)
	{
		//	1st Init the super class
		super( clusters, algo );
		
		//	2nd Init clusterCount and quadTree variable
		clusterCount = 0;
		// Same order of steps as the other constructor.
		clusterList = null;
		quadTree = null;
		widthIncrement = DEF_WIDTH_INC;
		minLoadFactor = DEF_MIN_LOAD_FACTOR;
		
		//	3rd Init the structure
		Cluster[] list = init( clusters, params );

		initValidPairCount = rebuild( list,
				clusters != null ? clusters.size() : 0 );
	}
	
	/**
	 *	Gets a closest pair from this cache, ignoring similarity.
	 */
	public Cluster[]
	getClosestPair()
	{
		// Fewer than two clusters cannot form a pair.
		if ( clusterCount <= 1 )
			return null;
		
		int row = 0,
			column = 0;
		
		for ( int k = quadTree.size() - 1; k >= 0; k-- )
		{
			// At level 0 the cell [row][column] stands for slots column and row + 1.
			if ( k == 0 )
				return new Cluster[] { clusterList[column],
									   clusterList[row + 1]	};
			
			//	Choose branch
			if ( simScore != null )
			{
				float[][] left = (float[][])quadTree.get( k - 1 ),
							middle = (float[][])quadTree.get( k );
				float max = middle[row][column];
				
				// NaN at the top means no valid pair is left.
				if ( Float.isNaN( max ) )
					return null;
				
				// The descent takes the first child, in row-major order, that equals the parent.
				// An exact == test works because each parent value was copied from one of its
				// children. Setting x to 2 ends the outer loop once a child is chosen.
				for ( int x = 0; x < 2; x++ )
				{
					int tempRow = 2*row + x;
					for ( int y = 0; y < 2; y++ )
					{
						int tempColumn = 2*column + y;
						if
						(
							tempRow < left.length &&
							tempColumn < left[tempRow].length &&
							!Float.isNaN( left[tempRow][tempColumn] ) &&
							max == left[tempRow][tempColumn]
						)
						{
							row = tempRow;
							column = tempColumn;
							x = 2;
							break;
						}
					}
				}
			}
			else
			{
				HierarchicalClusterMergeInfo[][]
						left = (HierarchicalClusterMergeInfo[][])
																quadTree.get( k - 1 ),
					middle = (HierarchicalClusterMergeInfo[][])
																quadTree.get( k );
				HierarchicalClusterMergeInfo max = middle[row][column];
				
				if ( max == null )
					return null;
				
				for ( int x = 0; x < 2; x++ )
				{
					int tempRow = 2*row + x;
					for ( int y = 0; y < 2; y++ )
					{
						int tempColumn = 2*column + y;
						if
						(
							tempRow < left.length &&
							tempColumn < left[tempRow].length &&
							left[tempRow][tempColumn] != null &&
							max.compareTo( left[tempRow][tempColumn] ) == 0
						)
						{
							row = tempRow;
							column = tempColumn;
							x = 2;
							break;
						}
					}
				}
			}
		}
		
		// Reached only when quadTree has no levels.
		throw new RuntimeException( "No closest pair." );
	}
	
	/**
	 *	Gets the closest pair's similarity score from this cache,
	 *	only works with similarity scores.
	 */
	public float
	getClosestPairSimFloat()
		throws ClassCastException
	{
		if ( clusterCount <= 1 )
			return Float.NaN;
		
		// The top cell holds the best value. The cast throws ClassCastException when the tree
		// holds merge info objects, which is when simScore is null.
		return ((float[][])quadTree.get( quadTree.size() - 1 ))[0][0];
	}
	
	/**
	 *	Gets the closest pair's similarity score from this cache's top.
	 */
	public HierarchicalClusterMergeInfo
	getClosestPairSimObj()
	{
		if ( clusterCount <= 1 )
			return null;
		
		return ((HierarchicalClusterMergeInfo[][])quadTree.get( quadTree.size() - 1 ))[0][0];
	}
	
	/**
	 *	Inserts a cluster into the cache.
	 *	@post 	QuadTree.entries 	= 	QuadTree.entries PLUS
	 										{ cluster + other clusters }
	 */
	public void
	insert( Cluster cluster )
	{
		// When every slot is taken, the list grows by widthIncrement and the whole tree is
		// rebuilt, reusing existing scores. The new cluster takes the first added slot.
		if ( clusterCount >= clusterList.length )
		{
			Cluster[] newList = new Cluster[clusterList.length + widthIncrement];
			Arrays.fill( newList, null );
			for ( int k = 0; k < clusterList.length; k++ )
				newList[k] = clusterList[k];
			newList[clusterList.length] = cluster;
			
			rebuild( newList, clusterCount + 1 );
			return;
		}
		
		//	Get index point to insert the cluster
		int index = -1;
		// Otherwise the cluster takes the lowest empty slot.
		for ( int k = 0; k < clusterList.length; k++ )
			if ( clusterList[k] == null )
			{
				index = k;
				break;
			}
		
		if ( index == -1 )
			throw new RuntimeException( "No insert point" );
		
		//	Update insert into cluster list
		clusterCount++;
		clusterList[index] = cluster;
		
		//	Update values in quad Tree
		if ( simScore != null )
		{
			// A new cluster in slot index changes column index from row index down (pairs with
			// later slots) and row index - 1 (pairs with earlier slots). getSim takes the lower
			// slot first, as in rebuild. For index 0 the second loop is empty, and (index - 1)/2
			// below is 0 because Java division truncates toward zero.
			float[][] tempTree = (float[][])quadTree.get( 0 );
			
			//	Add/edit row cluster to insert values
			for ( int k = index; k < tempTree.length; k++ )
				if ( clusterList[k + 1] != null )
					tempTree[k][index] =
							simScore.getSim( clusterList[index],
											 clusterList[k + 1], linkType );
				else
					tempTree[k][index] = Float.NaN;
			//	Add/edit column for insert values, order matters for simScore
			for ( int k = 0; k < index; k++ )
				if ( clusterList[k] != null )
					tempTree[index - 1][k] =
							simScore.getSim( clusterList[k], 
											 clusterList[index],  linkType );
				else
					tempTree[index - 1][k] = Float.NaN;
		}
		else
		{
			HierarchicalClusterMergeInfo[][] tempTree = (HierarchicalClusterMergeInfo[][])quadTree.get( 0 );
			
			//	Add/edit row cluster to insert values
			for ( int k = index; k < tempTree.length; k++ )
				if ( clusterList[k + 1] != null )
					tempTree[k][index] = algo.getMergeInfo( clusterList[index], clusterList[k + 1] );
				else
					tempTree[k][index] = null;
			//	Add/edit column for insert values, order matters for simScore
			for ( int k = 0; k < index; k++ )
				if ( clusterList[k] != null )
					tempTree[index - 1][k] = algo.getMergeInfo( clusterList[k], clusterList[index] );
				else
					tempTree[index - 1][k] = null;
		}

		//	Only need to update if have more than 1 level to update
		if ( quadTree.size() != 1 )
			updateEntries( 1, (index - 1)/2, index/2 );
	}
	
	/**
	 *	Removes the passed cluster from the cache.
	 *	@pre 	cluster != null
	 *	@post 	QuadTree.entries 	= 	QuadTree.entries MINUS
	 										{ cluster + other clusters }
	 */
	public void
	delete( Cluster cluster )
	{
		if ( cluster == null )
			throw new NullPointerException( "Null cluster" );
		
		//	Get index of the cluster to delete
		int index = -1;
		// Clusters are matched by reference, not equals. An unknown cluster leaves the cache
		// unchanged.
		for ( int k = 0; k < clusterList.length; k++ )
			if ( clusterList[k] == cluster )
			{
				index = k;
				break;
			}
		
		//	Don't have to do anything
		if ( index == -1 )
			return;
		
		//	Copy to new cache without specified cluster
		if ( clusterCount < clusterList.length*minLoadFactor &&
			 clusterList.length > 1 )
		{
			// When fewer than minLoadFactor of the slots are in use, the remaining clusters are
			// packed in order into an array with no spare room and the tree is rebuilt. With 20
			// slots and the default 0.5, this happens when delete is called with 9 or fewer
			// clusters.
			Cluster[] newList = new Cluster[clusterCount - 1];
			//	Need to index map
			int[] indexes = simScore != null ? null : new int[clusterCount - 1];
			
			//	Copy to new list
			for ( int k = 0, m = 0; m < clusterList.length; m++ )
			{
				if
				(
					clusterList[m] != null &&
					m != index
				)
				{
					newList[k] = clusterList[m];
					if ( indexes != null )
						indexes[k] = m;
					k++;
				}
				
				if ( k == clusterCount - 1 )
					break;
			}
			
			//	Rebuild without cluster
			rebuild( newList, clusterCount - 1 );
			return;
		}
		
		// Otherwise the slot is emptied in place, its row and column at level 0 are cleared, and
		// the levels above are recomputed along the same path as in insert.
		clusterCount--;
		//	Remove cluster from cache
		clusterList[index] = null;
		
		//	Update values in quad Tree
		if ( simScore != null )
		{
			float[][] tempTree = (float[][])quadTree.get( 0 );
			
			//	Delete row cluster to delete values
			for ( int k = index; k < tempTree.length; k++ )
				tempTree[k][index] = Float.NaN;
			
			//	Delete column for delete values, order matters for simScore
			for ( int k = 0; k < index; k++ )
				tempTree[index - 1][k] = Float.NaN;
		}
		else
		{
			HierarchicalClusterMergeInfo[][] tempTree = (HierarchicalClusterMergeInfo[][])quadTree.get( 0 );
			
			//	Delete row cluster to delete values
			for ( int k = index; k < tempTree.length; k++ )
				tempTree[k][index] = null;
			
			//	Delete column for delete values, order matters for simScore
			for ( int k = 0; k < index; k++ )
				tempTree[index - 1][k] = null;
		}
		
		//	Only need to update if have more than 1 level to update
		if ( quadTree.size() != 1 )
			updateEntries( 1, (index - 1)/2, index/2 );
	}
	
	
	
	/**
	 *	Initializes the structures and returns the passed argument list
	 *	with null and excess room at the end.
	 */
	protected Cluster[]
	init
	(
		List cl, Map params
	)
		throws IllegalArgumentException
	{
		// By default there is one slot per given cluster and no spare room. Parameter values must
		// be Strings; anything else, or an out-of-range value, becomes an
		// IllegalArgumentException.
		int initWidth = cl.size() - 1;
		
		//	Parse the parameters
		if ( params != null )
		{
			if ( params.containsKey( INIT_WIDTH_NAME ) )
			{
				try
				{
					initWidth = Integer.parseInt( (String)params.get( INIT_WIDTH_NAME ) );
					if ( initWidth < 0 )
						throw new RuntimeException();
				} catch( Exception e )
				{
					throw new IllegalArgumentException( "Illegal initial width [" +
										params.get( INIT_WIDTH_NAME ) +
										"], must be a non-negative integer." );
				}
			}
			if ( params.containsKey( WIDTH_INC_NAME ) )
			{
				try
				{
					widthIncrement = Integer.parseInt( (String)params.get( WIDTH_INC_NAME ) );
					if ( widthIncrement <= 0 )
						throw new RuntimeException();
				} catch( Exception e )
				{
					throw new IllegalArgumentException( "Illegal width increment [" +
										params.get( WIDTH_INC_NAME ) +
										"], must be a positive integer." );
				}
			}
			if ( params.containsKey( MIN_LOAD_FACTOR_NAME ) )
			{
				try
				{
					minLoadFactor = Float.parseFloat( (String)params.get( MIN_LOAD_FACTOR_NAME ) );
					if ( minLoadFactor < 0 ||
						 minLoadFactor > 1 )
						throw new RuntimeException();
				} catch( Exception e )
				{
					throw new IllegalArgumentException( "Illegal minimum load factor [" +
										params.get( MIN_LOAD_FACTOR_NAME ) + "], must be in the range [0,1]." );
				}
			}
		}
		
		//Empty list
		Cluster[] list = new Cluster[cl != null && cl.size() - 1 > initWidth ?
									   cl.size() : initWidth + 1];
		// The array holds max(cl.size(), initWidth + 1) slots, so a larger initWidth leaves empty
		// slots at the end for later inserts. For example, 4 clusters with initWidth 9 give 10
		// slots, the last 6 empty.
		Arrays.fill( list, null );
		//	Fill list with passed clusters
		if ( cl != null && cl.size() != 0 )
			cl.toArray( list );
		return list;
	}
	
	/**
	 *	Returns the number of pairs that are valid after the rebuilding process.
	 */
	protected int
	rebuild
	(
		Cluster[] cl, int size
	)
	{
		// An empty array installs an empty cache and reports no valid pairs.
		if ( cl.length == 0 )
		{
			clusterList = cl;
			clusterCount = size;
			quadTree = new ArrayList();
			return 0;
		}
		
		//	Create the correct number of levels for the quad Tree
		int levels = (int)Math.ceil( Math.log( cl.length )/Math.log( 2 ) ) + 1;
		ArrayList tempList = new ArrayList( levels );
		
		int validCount = 0,
		
			//	Number of rows/columns at each level
			//	Note that this is the number of valid entries that are in the
			//	lower triangular matrix only.
			count = cl.length - 1;
		for ( int k = 0; k < levels; k++ )
		{
			//	Entries arrays
			if ( simScore != null )
			{
				float[][] entries = new float[count][];
				for ( int m = 0; m < count; m++ )
					entries[m] = new float[m + 1];
				
				//	Level is 0 then we have the first level, explicitly
				//	add entries
				if ( k == 0 )
				{
					//	Get index map
					HashMap indexMap = null;
					// The map holds the slots of the clusterList being replaced, so old scores can
					// be copied instead of recomputed. During construction clusterCount is 0, so
					// the map stays null, clusterList is never read while null, and every score is
					// computed.
					if ( clusterCount > 1 )
					{
						indexMap = new HashMap( clusterCount );
						for ( int m = 0; m < clusterList.length; m++ )
							if ( clusterList[m] != null )
								indexMap.put( clusterList[m], new Integer( m ) );
					}
					for ( int m = 0; m < count; m++ )
						for ( int n = 0; n <= m; n++ )
						{
							// Level 0 is lower triangular: entries[m][n] scores cl[n] against cl[m
							// + 1], so the pair of slots i < j sits at [j - 1][i]. An empty slot m
							// + 1 gives NaN, which every level above skips.
							if ( cl[m + 1] == null )
								entries[m][n] = Float.NaN;
							//	Can reuse data
							//	order matters for values based on simScore
							else if ( indexMap != null &&
									  indexMap.get( cl[n] ) != null &&
									  indexMap.get( cl[m + 1] ) != null )
							{
								float[][] oldEntries =	(float[][])
														quadTree.get( 0 );
								int n1 = ((Integer)indexMap.get( cl[n] )).intValue(),
									n2 = ((Integer)indexMap.get( cl[m + 1] )).intValue();
								// Old entries are addressed by old slots, with the smaller slot as
								// the column, following the [j - 1][i] layout.
								entries[m][n] = n1 < n2 ? oldEntries[n2 - 1][n1] :
														  oldEntries[n1 - 1][n2];
							}
							else
								entries[m][n] = simScore.getSim( cl[n],
																 cl[m + 1],
																 linkType );
							//	Check to see if valid entry or not
							if ( !Float.isNaN( entries[m][n] ) )
								validCount++;
						}
					//	Update the array
					tempList.add( entries );
				}
				else
				{
					for ( int m = 0; m < count; m++ )
						for ( int n = 0; n <= m; n++ )
							entries[m][n] = getMaxSimFloat( k, m, n );
					//	Update the array
					quadTree.add( entries );
				}
			}
			else
			{
				HierarchicalClusterMergeInfo[][] entries = new HierarchicalClusterMergeInfo[count][];
				for ( int m = 0; m < count; m++ )
					entries[m] = new HierarchicalClusterMergeInfo[m + 1];
				//	Level is 0 then we have the first level, explicitly
				//	add entries
				if ( k == 0 )
				{
					//	Get index map
					HashMap indexMap = null;
					if ( clusterCount > 1 )
					{
						indexMap = new HashMap( clusterCount );
						for ( int m = 0; m < clusterList.length; m++ )
							if ( clusterList[m] != null )
								indexMap.put( clusterList[m], new Integer( m ) );
					}
					for ( int m = 0; m < count; m++ )
						for ( int n = 0; n <= m; n++ )
						{
							if ( cl[m + 1] == null )
								entries[m][n] = null;
							//	Can reuse data
							//	order matters for values based on simScore
							else if ( indexMap != null &&
									  indexMap.get( cl[n] ) != null &&
									  indexMap.get( cl[m + 1] ) != null )
							{
								HierarchicalClusterMergeInfo[][] oldEntries =	(HierarchicalClusterMergeInfo[][])
																				quadTree.get( 0 );
								int n1 = ((Integer)indexMap.get( cl[n] )).intValue(),
									n2 = ((Integer)indexMap.get( cl[m + 1] )).intValue();
								entries[m][n] = n1 < n2 ? oldEntries[n2 - 1][n1] :
																			oldEntries[n1 - 1][n2];
							}
							else
								entries[m][n] = algo.getMergeInfo( cl[n],
																cl[m + 1] );
							//	Check to see if valid entry or not
							if ( entries[m][n] != null )
								validCount++;
						}
					//	Update the array
					tempList.add( entries );
				}
				else
				{
					for ( int m = 0; m < count; m++ )
						for ( int n = 0; n <= m; n++ )
							entries[m][n] = getMaxSimObj( k, m, n );
					//	Update the array
					quadTree.add( entries );
				}
			}
			
			//	Save new reference for the cache
			if ( k == 0 )
			{
				// The new level 0 must be installed before level 1 is built, because
				// getMaxSimFloat and getMaxSimObj read the level below from quadTree; levels from
				// 1 upward are then appended straight to it.
				clusterList = cl;
				clusterCount = size;
				quadTree = tempList;
			}
			
			//	Come up one level, rows/columns according to the right
			//	child picking height formula of the binary search tree
			count = (int)Math.ceil( count/2.0f );
		}
		
		return validCount;
	}
	
	/**
	 *	Returns the maximum of the children of any entry in the quad Tree.
	 *
	 *	@pre 		level != 0 of the quad Tree, level is not out of range
	 *	@post 		Returns the maximum
	 */
	protected float
	getMaxSimFloat
	(
		int level, int row, int column
	)
	{
		// Level 0 has no children. A level equal to quadTree.size() passes this check, which lets
		// rebuild compute a level before appending it.
		if ( level == 0 || level > quadTree.size() )
			throw new IllegalArgumentException( "Invalid level [" +
												level + " ]." );
		
		float[][] left = (float[][])quadTree.get( level - 1 );
		// Each entry above level 0 is the largest non-NaN value of its 2x2 child block, rows 2*row
		// and 2*row + 1 by columns 2*column and 2*column + 1; cells past the triangle's edge are
		// skipped, and NaN is returned when no child is valid.
		float max = Float.NaN;
		
		for ( int k = 0; k < 2; k++ )
		{
			int tempRow = 2*row + k;
			for ( int m = 0; m < 2; m++ )
			{
				int tempColumn = 2*column + m;
				if
				(
					tempRow < left.length &&
					tempColumn < left[tempRow].length &&
					!Float.isNaN( left[tempRow][tempColumn] ) &&
					( Float.isNaN( max ) ||
					  left[tempRow][tempColumn] > max )
				)
					max = left[tempRow][tempColumn];
			}
		}
		
		return max;
	}
	
	/**
	 *	Returns the maximum of the children of any entry in the quad Tree.
	 *	Works with score objects.
	 *
	 *	@pre 		level != 0 of the quad Tree, level is not out of range
	 *	@post 		Returns the maximum
	 */
	protected HierarchicalClusterMergeInfo
	getMaxSimObj
	(
		int level, int row, int column
	)
	{
		if ( level == 0 || level > quadTree.size() )
			throw new IllegalArgumentException( "Invalid level [" +
												level + " ]." );
		
		HierarchicalClusterMergeInfo[][] left = (	HierarchicalClusterMergeInfo[][])
																quadTree.get( level - 1 );
		// Here the child kept is the one that compares lowest by compareTo; null children are
		// skipped, and null is returned when all are null.
		HierarchicalClusterMergeInfo max = null;
		
		for ( int k = 0; k < 2; k++ )
		{
			int tempRow = 2*row + k;
			for ( int m = 0; m < 2; m++ )
			{
				int tempColumn = 2*column + m;
				if
				(
					tempRow < left.length &&
					tempColumn < left[tempRow].length &&
					left[tempRow][tempColumn] != null &&
					( max == null ||
					  left[tempRow][tempColumn].compareTo( max ) < 0 )
				)
					max = left[tempRow][tempColumn];
			}
		}
		
		return max;
	}
	
	/**
	 *	Updates entries in the quadTree from the passed level going
	 *	up.  Uses the row and column index specified.
	 */
	protected void
	updateEntries
	(
		int level, int row, int column
	)
	{
		//	Return case at the top of the tree
		if ( level == quadTree.size() )
			return;
		
		//	Update entries in row and column
		if ( simScore != null )
		{
			// At this level, column `column` from row `column` down and row `row` up to the
			// diagonal are recomputed from the level below, then the parent cell (row/2, column/2)
			// is followed up to the top. Level must be at least 1.
			float[][] branch = (float[][])quadTree.get( level );
			
			//	Rows
			for ( int k = column; k < branch.length; k++ )
				branch[k][column] = getMaxSimFloat( level, k, column );
			//	Column
			for ( int k = 0; k <= row; k++ )
				branch[row][k] = getMaxSimFloat( level, row, k );
			
			//	Go up a level if not already at top
			if ( level != quadTree.size() - 1 )
			{
				//	Rows/columns according to the right child
				//	picking height formula of the binary search tree
				updateEntries( level + 1, row/2, column/2 );
			}
		}
		else
		{
			HierarchicalClusterMergeInfo[][] branch =
														(HierarchicalClusterMergeInfo[][])
														quadTree.get( level );
			
			//	Rows
			for ( int k = column; k < branch.length; k++ )
				branch[k][column] = getMaxSimObj( level, k, column );
			//	Column
			for ( int k = 0; k <= row; k++ )
				branch[row][k] = getMaxSimObj( level, row, k );
			
			//	Go up a level if not already at top
			if ( level != quadTree.size() - 1 )
			{
				//	Rows/columns according to the right child
				//	picking height formula of the binary search tree
				updateEntries( level + 1, row/2, column/2 );
			}
		}
	}

}
