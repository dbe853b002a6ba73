package storage;

import common.WorkDataEntity;

/** Kind 1: writes the entity, replacing a stored row with the same id. */
public final class EntityWriteTask implements Runnable {
  public final WorkDataRepository repository;
  public final WorkDataEntity entity;
  public final int kind;

  public EntityWriteTask(WorkDataRepository repository, WorkDataEntity entity, int kind) {
    this.repository = repository;
    this.entity = entity;
    this.kind = kind;
  }

  @Override
  public void run() {
    repository.insert(entity);
  }
}
