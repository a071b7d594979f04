/*
 * Waits until counter reaches zero, in 200 ms sleeps, then runs the tree's search. Raising the
 * public counter before then postpones the search.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

class LocationSearchThread extends Thread
{
    public int counter = 5;
    private MLocationTree tree = null;
    
    public LocationSearchThread(MLocationTree t)
    {
        super();
        tree = t;
    }

    @Override
    public void run()
    {
        try
        {
            // With the starting value of five, the default delay is about one second.
            while (counter > 0)
            {
                sleep(200);
                counter--;
                
            }
            tree.searchLocation();
        } 
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

}
