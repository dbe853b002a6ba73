/*
 * A Runnable, so the repository delete can be handed to an executor; running it removes at most
 * one work row, the one whose id matches.
 */
package adapters;

import storage.WorkDataRepository;

/** Kind 3: deletes the stored work with this id. */
public final class RepositoryCommand implements Runnable {
  public final WorkDataRepository repository;
  public final int kind;
  public final String id;

  public RepositoryCommand(WorkDataRepository repository, int kind, String id) {
    this.repository = repository;
    this.kind = kind;
    this.id = id;
  }

  @Override
  public void run() {
    repository.deleteById(id);
  }
}
