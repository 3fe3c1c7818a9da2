package com.example.modtogglemenu.client;

/** Holds a search hit, its compatibility verdict, and live UI download state. */
class ModrinthSearchResult
{
   final String projectId;
   final String title;
   final String author;
   final long   downloads;
   final boolean mcListed;   // hit's "versions" hint contains the running MC version

   // Set to true when the async fabric-file lookup has completed (or was skipped)
   boolean checked    = false;
   boolean compatible = false;
   ModrinthApi.FabricFile file;     // non-null only when compatible

   // UI state (written from the client thread only)
   boolean alreadyInstalled = false;
   String  downloadStatus   = "";   // "" | "fetching" | "done" | "err: …"

   ModrinthSearchResult(String projectId, String title, String author, long downloads, boolean mcListed)
   {
      this.projectId = projectId;
      this.title    = title;
      this.author   = author;
      this.downloads = downloads;
      this.mcListed = mcListed;

      // Results listed for our version still need the fabric-file lookup;
      // the rest are resolved right away as incompatible
      if (mcListed) { this.checked = false; }
      else         { this.checked = true;  this.compatible = false; }
   }
}
