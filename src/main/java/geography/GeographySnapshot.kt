package geography

/** Own piece: the zone pair a product group lookup is for; -1 stands for no zone. */
class GeographySnapshot(val fromZone: Int, val toZone: Int)
