/*
 * A Callable, so the lookup can run on an executor and deliver its WorkDataEntity as a future; the
 * answer is null when no row has this id.
 */
package app.miraren.bridge;

import common.WorkDataEntity;

import java.util.concurrent.Callable;

import storage.WorkDataRepository;

/** Kind 2: reads the stored work with this id, or null. */
public final class RepositoryQuery implements Callable<WorkDataEntity> {
  public final WorkDataRepository repository;
  public final int kind;
  public final String id;

  public RepositoryQuery(WorkDataRepository repository, int kind, String id) {
    this.repository = repository;
    this.kind = kind;
    this.id = id;
  }

  @Override
  public WorkDataEntity call() {
    return repository.getWorkDataById(id);
  }
}
